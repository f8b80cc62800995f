package cn.sellelia.gzzs.common;

public class UnCeHandler { /* TODO skeleton */ }

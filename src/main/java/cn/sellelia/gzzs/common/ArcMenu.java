package cn.sellelia.gzzs.common;

public class ArcMenu { /* TODO skeleton */ }

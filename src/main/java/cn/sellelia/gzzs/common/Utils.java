package cn.sellelia.gzzs.common;

public class Utils { /* TODO skeleton */ }

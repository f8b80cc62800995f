package cn.sellelia.gzzs.common;

public class DataCleanManager { /* TODO skeleton */ }

package cn.sellelia.gzzs.filehttp;

public class AbHttpUtil { /* TODO skeleton */ }

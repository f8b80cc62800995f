package cn.sellelia.gzzs.filehttp;

public class AbImageUtil { /* TODO skeleton */ }

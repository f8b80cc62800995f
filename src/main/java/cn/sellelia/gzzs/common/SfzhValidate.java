package cn.sellelia.gzzs.common;

public class SfzhValidate { /* TODO skeleton */ }

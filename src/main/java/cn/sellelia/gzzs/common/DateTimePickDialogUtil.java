package cn.sellelia.gzzs.common;

public class DateTimePickDialogUtil { /* TODO skeleton */ }

package cn.sellelia.gzzs;

public class ExitActivity { /* TODO skeleton */ }

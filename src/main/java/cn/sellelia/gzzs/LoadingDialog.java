package cn.sellelia.gzzs;

public class LoadingDialog { /* TODO skeleton */ }

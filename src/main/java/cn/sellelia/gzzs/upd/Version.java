package cn.sellelia.gzzs.upd;

public class Version { /* TODO skeleton */ }

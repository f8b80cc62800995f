package cn.sellelia.gzzs.welcome;

public class GuideActivity { /* TODO skeleton */ }

package cn.sellelia.gzzs.common;

public class ToolPicture { /* TODO skeleton */ }

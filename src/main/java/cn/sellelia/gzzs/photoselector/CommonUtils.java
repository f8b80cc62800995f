package cn.sellelia.gzzs.photoselector;

public class CommonUtils { /* TODO skeleton */ }

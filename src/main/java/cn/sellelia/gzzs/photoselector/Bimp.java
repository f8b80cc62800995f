package cn.sellelia.gzzs.photoselector;

public class Bimp { /* TODO skeleton */ }

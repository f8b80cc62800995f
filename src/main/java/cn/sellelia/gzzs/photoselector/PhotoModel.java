package cn.sellelia.gzzs.photoselector;

public class PhotoModel { /* TODO skeleton */ }

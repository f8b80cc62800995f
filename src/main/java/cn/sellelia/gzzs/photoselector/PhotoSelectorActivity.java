package cn.sellelia.gzzs.photoselector;

public class PhotoSelectorActivity { /* TODO skeleton */ }

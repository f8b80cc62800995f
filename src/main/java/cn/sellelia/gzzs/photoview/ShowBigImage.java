package cn.sellelia.gzzs.photoview;

public class ShowBigImage { /* TODO skeleton */ }

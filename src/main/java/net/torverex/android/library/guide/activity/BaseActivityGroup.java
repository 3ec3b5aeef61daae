package net.torverex.android.library.guide.activity;

import android.app.ActivityGroup;

/**
 * 内嵌子界面的界面基类
 */
public class BaseActivityGroup extends ActivityGroup {
}

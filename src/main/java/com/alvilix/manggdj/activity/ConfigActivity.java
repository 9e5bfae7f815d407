package com.alvilix.manggdj.activity;

import com.alvilix.manggdj.BaseActivity;

/** 设置(仅内部使用): 只在MoreActivity中同名一行的分支里出现, getData不列这一行, 故只有类本身 */
public class ConfigActivity extends BaseActivity {
}

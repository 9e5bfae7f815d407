package com.alvilix.manggdj.activity;

import com.alvilix.manggdj.BaseActivity;

/** 会员充值: 只在MoreActivity中"会员充值"一行的分支里出现, getData不列这一行, 故只有类本身 */
public class AccountTopupActivity extends BaseActivity {
}

package com.alvilix.manggdj.activity;

import com.alvilix.manggdj.BaseActivity;

public class PersonalCenterActivity extends BaseActivity {
}

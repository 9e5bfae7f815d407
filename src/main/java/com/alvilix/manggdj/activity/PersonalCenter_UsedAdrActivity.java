package com.alvilix.manggdj.activity;

import com.alvilix.manggdj.BaseActivity;

public class PersonalCenter_UsedAdrActivity extends BaseActivity {
}

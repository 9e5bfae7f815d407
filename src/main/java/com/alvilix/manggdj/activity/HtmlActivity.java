package com.alvilix.manggdj.activity;

import com.alvilix.manggdj.BaseActivity;

public class HtmlActivity extends BaseActivity {
}

package com.alvilix.manggdj.activity;

import com.alvilix.manggdj.BaseActivity;

public class SearchPlaceActivity extends BaseActivity {
}

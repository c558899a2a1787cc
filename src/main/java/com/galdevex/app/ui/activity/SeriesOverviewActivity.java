package com.galdevex.app.ui.activity;

public class SeriesOverviewActivity extends androidx.appcompat.app.AppCompatActivity {
}

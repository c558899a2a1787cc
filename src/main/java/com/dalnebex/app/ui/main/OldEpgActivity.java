package com.dalnebex.app.ui.main;

public class OldEpgActivity extends androidx.appcompat.app.AppCompatActivity {
}

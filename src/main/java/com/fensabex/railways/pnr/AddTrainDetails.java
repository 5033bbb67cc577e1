package com.fensabex.railways.pnr;

public class AddTrainDetails extends BaseActivity {
}

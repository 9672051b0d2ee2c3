package com.dalvorix.phil.heart.app.mobile.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.navigation.NavController;

import f.b.k.g_2;
import f.b.k.h_2;

import com.dalvorix.phil.heart.app.mobile.R;

import app.api.ApiService;
import app.common.Helpers;
import app.model.AppState;
import app.model.BaseFragment;
import app.model.ConsentForm;
import app.model.SettingsDatabase;
import app.ui.form.Home2Observer;
import app.ui.form.SubmitClickListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class Home2Fragment extends BaseFragment {

    public NavController navController;
    public g_2 loadingDialog;
    public g_2 resultDialog;
    public g_2 confirmDialog;
    public g_2 exposureDialog;
    public View rootView;

    public ConsentForm declaration;

    public DatePickerDialog.OnDateSetListener dateSetListener;

    public String fullName;
    public String initiative;

    /**
     * Starts false on every new instance, including one the framework recreates.
     */
    public boolean dataChanged = false;

    public f.b.a.b backPressCallbackPlaceholderUnused;

    /**
     * Fragments must keep a public no-argument constructor, because the framework recreates them
     * by reflection after configuration changes or process death. Pass any arguments through a
     * Bundle instead of adding constructor parameters.
     */
    public Home2Fragment() { }
}

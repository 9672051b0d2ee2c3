/*
 * Shows the identity, name and address details of a SurveyForm received as the "info" argument,
 * then runs a chain of dialogs when the start button is pressed. Stage 1 asks whether the shown
 * address is correct and, if not, takes a typed address. Stage 2 asks for the current department.
 * Its OK handler stores the address in the settings database and navigates to the survey screen
 * with the form. The fields personInfo, address and dialog carry state between onCreateView, the
 * dialogs and their OK handlers. navController must be set in onViewCreated before any OK press
 * reaches stage 2.
 */
package com.dalvorix.phil.heart.app.mobile.fragments;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;

import com.dalvorix.phil.heart.app.mobile.R;

import app.model.BaseFragment;
import app.model.AppState;
import app.model.SurveyForm;

import sqlite.database.helper.DbHelper;

/**
 * Registers itself as the navigation item listener type, so it can close the drawer when an item
 * is chosen.
 */
public class HomeFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreateView; read by the back-press callback and onNavigationItemSelected, which
     * close it if it is open.
     */
    public DrawerLayout drawerLayout;

    /**
     * Assigned in onViewCreated; the final OK handler navigates with it, so it has to exist before
     * a stage 2 dialog is confirmed.
     */
    public NavController navController;
    /**
     * Holds the one address dialog currently on screen; showAddressDialog replaces it for each
     * stage and dismissDialog closes it.
     */
    public AlertDialog dialog;

    /**
     * The trimmed address typed in stage 1, cleared by the start button and handed to saveAddress
     * after stage 2; stays null when the user keeps the shown address.
     */
    public String address;
    /**
     * Form taken from the arguments and filled in by the dialogs; it stays null when no "info"
     * argument was passed, and every use checks for that.
     */
    public SurveyForm personInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Setup the given <code>RadioGroup</code> by filling in its child <code>RadioButton</code> 
     * onCheckedChanged listeners, which update the OK button and the optional edit text.
     * If <b><code>redecorate</code></b> flag is given, the <code>RadioButton</code>s' tags
     * are also set to "YES" for the yes option and to <code>null</code> otherwise.
     * 
     * @param radioGroup The <code>RadioGroup</code> to be setup.
     * @param redecorate <code>true</code> to signal the method to redecorate its child
     *                   <code>RadioButton</code>s tags.
     *                   <code>false</code> otherwise.
     */
    public final void setupRadioGroup(RadioGroup radioGroup, final Button okBtn, boolean redecorate, final EditText editText) {
        // One watcher for the group, so the yes option removes the one that the other option added.
        final TextWatcher textWatcher = createTextWatcher(okBtn);
        // A null or childless group gets no listeners, so the OK button keeps whatever state the
        // caller set.
        if (radioGroup != null && radioGroup.getChildCount() > 0) {
            for (int index = 0; index < radioGroup.getChildCount(); index++) {
                // Children that are not RadioButtons are skipped, but they still count in the
                // index that childIndex records.
                if (radioGroup.getChildAt(index) != null && radioGroup.getChildAt(index) instanceof RadioButton) {
                    final int childIndex = index;

                    String yesText = "YES";
                    boolean isYes = false;
                    if (redecorate == true) {
                        try {
                            // A button is the yes option only when its whole label, upper-cased,
                            // equals "YES", so "Yes" matches and "Yes." does not.
                            isYes = ((RadioButton) radioGroup.getChildAt(index)).getText().toString().toUpperCase().equals(yesText);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (redecorate == true) {
                        // Every button gets its tag rewritten, so a tag set in the layout is
                        // replaced by "YES" or null.
                        radioGroup.getChildAt(childIndex).setTag(isYes == true ? yesText : null);
                    }

                    // The lambda needs effectively final copies of these loop values.
                    final boolean isYesFinal = isYes;
                    final RadioGroup radioGroupFinal = radioGroup;

                    // Set RadioButton's onCheckedChanged listener
                    ((RadioButton) radioGroup.getChildAt(index))
                          .setOnCheckedChangeListener((buttonView, isChecked) -> {
                              // Update Ok button enabled state
                              if (isChecked && okBtn != null) {
                                  // With no edit text (the department group), checking any option
                                  // is enough to allow OK.
                                  if (editText != null) {
                                      if (isYesFinal == false) {
                                          okBtn.setEnabled(false);
                                          editText.setEnabled(true);
                                          // attach validation listener
                                          editText.addTextChangedListener(textWatcher);
                                          try {
                                              if (editText.getTag() != null && editText.getTag() instanceof String == true) {
                                                  editText.setText((String) editText.getTag());
                                                  // place cursor at the end of the text
                                                  editText.setSelection(editText.getText().length());
                                              }
                                          } catch (Exception ex) {
                                              ex.printStackTrace();
                                          }
                                          editText.requestFocus();
                                      } else {
                                          try {
                                              editText.removeTextChangedListener(textWatcher);
                                          } catch (Exception ex) {
                                              ex.printStackTrace();
                                          }

                                          // remember the current edit text in its tag
                                          try {
                                              // Saving the text in the tag lets the "no" branch
                                              // bring it back if the user switches again.
                                              editText.setTag(editText.getText().toString());
                                          } catch (Exception ex) {
                                              ex.printStackTrace();
                                          }

                                          // The watcher was removed first, so clearing the text
                                          // here does not disable OK again before the next line
                                          // enables it.
                                          editText.setText("");
                                          editText.setEnabled(false);
                                          okBtn.setEnabled(true);
                                      }
                                  } else
                                      okBtn.setEnabled(true);
                              }

                              // coordinate with other radio buttons
                              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                  // Only on API levels below KitKat does the listener also uncheck
                                  // the group's other buttons and give each a listener from
                                  // createCheckedListener.
                                  if (radioGroupFinal != null) {
                                      if (buttonView != null) {
                                          // first clear this radio button's listener
                                          for (int tmpIndex = 0; tmpIndex < radioGroupFinal.getChildCount(); tmpIndex++) {
                                              if (tmpIndex != childIndex &&
                                                    radioGroupFinal.getChildAt(tmpIndex) != null &&
                                                    radioGroupFinal.getChildAt(tmpIndex) instanceof RadioButton)
                                                  ((RadioButton) radioGroupFinal.getChildAt(childIndex)).setOnCheckedChangeListener(null);
                                          }
                                          // coordinate with other radio buttons
                                          for (int tmpIndex = 0; tmpIndex < radioGroupFinal.getChildCount(); tmpIndex++) {
                                              if (tmpIndex != childIndex &&
                                                    radioGroupFinal.getChildAt(tmpIndex) != null &&
                                                    radioGroupFinal.getChildAt(tmpIndex) instanceof RadioButton) {
                                                  // Another checked button with a different view ID is
                                                  // unchecked, leaving one selection in the group.
                                                  if (radioGroupFinal.getChildAt(tmpIndex).getId() != radioGroupFinal.getChildAt(childIndex).getId()) {
                                                      if (((RadioButton) radioGroupFinal.getChildAt(tmpIndex)).isChecked() == true)
                                                          ((RadioButton) radioGroupFinal.getChildAt(tmpIndex)).setChecked(false);
                                                  }

                                                  // The yes flag for each other button comes from the
                                                  // tag written during redecoration; buttons with no
                                                  // tag count as not yes.
                                                  boolean yesFlag = false;
                                                  if (radioGroupFinal.getChildAt(tmpIndex).getTag() != null) {
                                                      try {
                                                          yesFlag = radioGroupFinal.getChildAt(tmpIndex).getTag().toString().toUpperCase().equals(yesText);
                                                      } catch (Exception ex) {
                                                          ex.printStackTrace();
                                                      }
                                                  }

                                                  // redecorate other radio buttons with new onCheckedChanged listeners
                                                  ((RadioButton) radioGroupFinal.getChildAt(tmpIndex))
                                                        .setOnCheckedChangeListener(createCheckedListener(radioGroupFinal, okBtn, tmpIndex, yesFlag, editText));
                                              }
                                          }
                                      }
                                  }
                              }
                          });
                }
            }
        }
    }
    
    /**
     * Builds and shows the dialog for one stage; each confirmed stage below 2 opens the next one.
     * Stage 1 gives address confirmation and stage 2 gives current department, each with OK and
     * CANCEL. Any other value shows the data protection layout with a blank title and OK only. For
     * example stage 0 leads to stage 1 on OK, and a stage above 2 goes straight to navigation like
     * stage 2.
     */
    public final void showAddressDialog(final int stage) {
        final View titleBarView;
        final View contentView;
        final boolean isDialog;
        int layout = R.layout.data_protection_body_layout;
        String text = " ";
        switch (stage) {
            case 1:
                layout = R.layout.address_confirmation_layout;
                text = "Address Confirmation";
                isDialog = true;
                break;
            case 2:
                layout = R.layout.current_department_layout;
                text = "Current Department";
                isDialog = true;
                break;
            default:
                isDialog = false;
                break;
        }
        // Dismisses the previous stage's dialog before the field is pointed at the new one, so
        // only one is ever shown.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        titleBarView = getLayoutInflater().inflate(R.layout.alert_dialog_titlebar_layout, null);
        contentView = getLayoutInflater().inflate(layout, null);
        final TextView title = titleBarView.findViewById(R.id.dialog_title_textview);
        // CANCEL has no listener, so it just closes the dialog and the chain stops there.
        if (isDialog == true) {
            dialog = new AlertDialog.Builder(requireActivity())
                  .setPositiveButton("OK", null)
                  .setNegativeButton("CANCEL", null)
                  .create();
        } else {
            dialog = new AlertDialog.Builder(requireActivity())
                  .setPositiveButton("OK", null)
                  .create();
        }
        title.setText(text);
        dialog.setCustomTitle(titleBarView);
        dialog.setView(contentView);
        // Back presses and outside touches cannot close it; only the buttons can.
        dialog.setCancelable(false);
        dialog.show();

        // AlertDialog creates its buttons during show(), so the button is fetched only after show.
        Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // OK starts disabled in both stages until setupRadioGroup's listeners see a choice.
        if (stage == 2) {
            okBtn.setEnabled(false);
            RadioGroup departmentRG = contentView.findViewById(R.id.department_rgroup);
            setupRadioGroup(departmentRG, okBtn, false, null);
        } else if (stage == 1) {
            okBtn.setEnabled(false);
            EditText addressET = contentView.findViewById(R.id.address_confirm_tbox);
            // Stays disabled until the "no" option is chosen.
            addressET.setEnabled(false);// Disable the address edit text

            // BEGIN Radio Group manipulation
            RadioGroup rg = contentView.findViewById(R.id.rgroup);
            // Redecoration tags the yes option so that the edit text is cleared and locked when it
            // is chosen.
            setupRadioGroup(rg, okBtn, true/** Force redecoration of radio button tags */, addressET);
            // END Radio Group manipulation
            if (personInfo != null && personInfo.address != null)
                ((TextView) contentView.findViewById(R.id.hrms_address_tbox)).setText(personInfo.address);
        }

        // Replacing the button's click listener after show stops AlertDialog from closing on OK by
        // itself, which is why the handler calls dismissDialog explicitly.
        okBtn.setOnClickListener(v -> {
            String addressStr = null;
            if (stage == 1 && personInfo != null) {
                EditText addressET = contentView.findViewById(R.id.address_confirm_tbox);
                RadioButton addressNotCorrectRB = contentView.findViewById(R.id.acl_no_rbtn);

                // hasDefinedAddress is reset on each confirm, so only the "no" option with
                // non-blank text sets it to 1. For example " 5 elm rd " gives address "5 elm rd"
                // and definedAddress "5 Elm Rd".
                addressStr = addressET.getText().toString();
                personInfo.hasDefinedAddress = 0;
                if (addressNotCorrectRB.isChecked() && !addressStr.trim().equals("") && personInfo != null) {
                    // use the address entered by the user
                    address = addressStr.trim();
                    personInfo.hasDefinedAddress = 1;
                    personInfo.definedAddress = toTitleCase(addressStr.trim());
                }
            } else if (stage == 2 && personInfo != null) { // Current Department
                RadioGroup rg = contentView.findViewById(R.id.department_rgroup);
                if (rg != null && rg.getChildCount() > 0) {
                    // The first checked RadioButton decides the department; the loop breaks as
                    // soon as it is found.
                    for (int i = 0, count = rg.getChildCount(); i < count; i++) {
                        if (rg.getChildAt(i) != null && rg.getChildAt(i) instanceof RadioButton) {
                            if (((RadioButton) rg.getChildAt(i)).isChecked()) {
                                // if checked radio button tag has already been set,
                                // parse it to an integer, otherwise, assign the index of
                                // the checked option
                                if (rg.getChildAt(i).getTag() != null) {
                                    // A tag on the checked button must be an integer string,
                                    // because Integer.parseInt throws on anything else.
                                    personInfo.currentDepartment = Integer.parseInt(rg.getChildAt(i).getTag().toString());
                                    break;
                                } else {
                                    // Without a tag the department is the child's position in the
                                    // group, with non-RadioButton children counted too.
                                    personInfo.currentDepartment = i;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Each stage closes its own dialog before the next dialog or the navigation.
            dismissDialog();

            // Stage 2 or higher ends the chain. Lower stages open stage + 1 instead, so values
            // typed at stage 1 sit in personInfo and address until then.
            if (stage >= 2) {
            	if (personInfo != null) {
            		// saveAddress ignores a null or blank address, so keeping the shown address
            		// writes nothing.
            		saveAddress(address);
        	        // pass the survey form to the survey fragment
        	        Bundle bundle = new Bundle();
        	        // The android ID is cleared first, so the form carries either the current
        	        // AppState value or null, never an older one.
        	        personInfo.androidId = null;
        	        if (AppState.getAndroidId() != null)
        	            personInfo.androidId = AppState.getAndroidId();
        	        bundle.putSerializable("info", personInfo);
        	        navController.navigate(R.id.action_homeFragment_to_surveyFragment, bundle);
            	}
            	else
            		navController.navigate(R.id.action_homeFragment_to_surveyFragment);
            	
            	// These AppState values are reset on each navigation to the survey.
            	AppState.setUnusedFlag(false);
            	AppState.setSubmitResponse(-1);
            	AppState.setErrorShown(false);
            	
            } else
                // Show next dialog
                showAddressDialog(stage + 1);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained instance keeps fields such as personInfo across configuration changes, and
        // the options menu flag lets the fragment take part in menu callbacks.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.home_fragment, container, false);

        Toolbar toolbar = view.findViewById(R.id.home_toolbar);
        toolbar.setTitle("");// Remove text

        // Sets the ToolBar as the Action Bar
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);

        // Prevents the back/up button from rendering
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(false);

        // BEGIN Navigation View processing
        NavigationView navView = view.findViewById(R.id.nav_view);
        drawerLayout = view.findViewById(R.id.home_drawer_layout);
        // Locked closed, so swipes cannot open the drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        
        // END Navigation View processing

        // Attach back button callback
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

        if (getArguments() != null) {
            personInfo = (SurveyForm) getArguments().getSerializable("info");
            if (personInfo != null) {
                // Null text fields become empty strings, so the later concatenations and setText
                // calls never see null.
                personInfo.jobCompany = personInfo.jobCompany != null ? personInfo.jobCompany.trim() : "";
                personInfo.jobTitle = personInfo.jobTitle != null ? personInfo.jobTitle.trim() : "";
                personInfo.idNo = personInfo.idNo != null ? personInfo.idNo.trim() : "";
                personInfo.lastName = personInfo.lastName != null ? personInfo.lastName.trim() : "";
                personInfo.firstName = personInfo.firstName != null ? personInfo.firstName.trim() : "";
                personInfo.middleName = personInfo.middleName != null ? personInfo.middleName.trim() : "";
                personInfo.gender = personInfo.gender != null ? personInfo.gender.trim() : "";
                personInfo.dateOfBirth = personInfo.dateOfBirth != null ? personInfo.dateOfBirth.trim() : "";
                // After trimming, a trailing run of non-alphanumeric characters is also stripped,
                // so "12 Main St.," becomes "12 Main St".
                personInfo.address = personInfo.address != null ? personInfo.address.trim() : "";
                // Remove trailing non-alphanumeric characters
                personInfo.address = personInfo.address.replaceAll("[^A-Za-z0-9]+$", "");
            }
        }

        TextView idNoTV = view.findViewById(R.id.text_view_id_no);
        TextView nameTV = view.findViewById(R.id.text_view_name);
        TextView nationalAddressTV = view.findViewById(R.id.text_view_address);
        TextView gpsAddressTV = view.findViewById(R.id.text_view_gps_address);
        if (personInfo != null) {
            idNoTV.setText(personInfo.idNo);
            // The first and last names are joined with one space and title-cased, so "aNNA smith"
            // shows as "Anna Smith".
            nameTV.setText(toTitleCase(personInfo.firstName + " " + personInfo.lastName));

            // Prefer the address kept in AppState, if any
            if (AppState.address != null)
            	personInfo.address = AppState.address;
            
            // The value shown here may be the address from AppState, which saveAddress sets, and
            // not the one from the arguments.
            nationalAddressTV.setText(personInfo.address);
            gpsAddressTV.setText(personInfo.gpsAddress);
            
            // The department and typed address are reset each time the view is built, so values
            // from an earlier run do not carry over.
            personInfo.currentDepartment = -1;
        	personInfo.definedAddress = null;
        }
        LinearLayout gpsElement = view.findViewById(R.id.gps_text_area);
        // The GPS row is hidden when there is no form, no GPS address, or one that is blank after
        // trimming.
        if (personInfo == null || personInfo.gpsAddress == null || gpsAddressTV.getText().toString().trim().equals(""))
            // GONE removes the area entirely, unlike INVISIBLE which still reserves space on screen.
            gpsElement.setVisibility(View.GONE);

        Button startBtn = view.findViewById(R.id.start_btn);
        startBtn.setOnClickListener(v -> {
        	// Clearing the field means a run that keeps the shown address does not save a value
        	// typed in an earlier run.
        	address = null;// reset the entered address
            showAddressDialog(1);
        });
        return view;
    }

    /**
     * The view exists by now, so the NavController can be found from it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Begin navController setup
        navController = Navigation.findNavController(view);
        // End navController

    }

    /**
     * Builds the same checked-change behaviour as setupRadioGroup for the button at index, for the
     * pre-KitKat path. isYes picks between unlocking the edit text and clearing it, and the
     * tag-derived yes flags are passed on when the other buttons are relisted.
     */
    public final CompoundButton.OnCheckedChangeListener createCheckedListener(RadioGroup radioGroup, final Button okBtn, int index, boolean isYes, EditText editText) {
        final int childIndex = index;
        final RadioGroup radioGroupFinal = radioGroup;
        final boolean isYesFinal = isYes;
        final EditText editTextFinal = editText;

        // Set RadioButton's onCheckedChanged listener
        return ((buttonView, isChecked) -> {
            // Update Ok button enabled state
            if (isChecked && okBtn != null) {
                // With no edit text, any checked option simply enables OK.
                if (editTextFinal != null) {
                    if (isYesFinal == false) {
                        okBtn.setEnabled(false);
                        editTextFinal.setEnabled(true);
                        // attach validation listener
                        editTextFinal.addTextChangedListener(createTextWatcher(okBtn));
                        try {
                            if (editTextFinal.getTag() != null && editTextFinal.getTag() instanceof String == true) {
                                editTextFinal.setText((String) editTextFinal.getTag());
                                // place cursor at the end of the text
                                editText.setSelection(editTextFinal.getText().length());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Focus goes to the unlocked field so the user can type the address at
                        // once.
                        editTextFinal.requestFocus();
                    } else {
                        try {
                            editTextFinal.removeTextChangedListener(createTextWatcher(okBtn));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // remember the current edit text in its tag
                        try {
                            editTextFinal.setTag(editTextFinal.getText().toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The current text is stored in the tag before this clears it, so
                        // switching back to "no" restores it.
                        editTextFinal.setText("");
                        editTextFinal.setEnabled(false);
                        okBtn.setEnabled(true);
                    }
                } else
                    okBtn.setEnabled(true);
            }

            // As in setupRadioGroup, the coordination below runs only below API level KitKat.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (radioGroupFinal != null) {
                    if (buttonView != null) {
                        // first clear this radio button's listener
                        for (int tmpIndex = 0; tmpIndex < radioGroupFinal.getChildCount(); tmpIndex++) {
                            if (tmpIndex != childIndex &&
                                  radioGroupFinal.getChildAt(tmpIndex) != null &&
                                  radioGroupFinal.getChildAt(tmpIndex) instanceof RadioButton) {
                                ((RadioButton) radioGroupFinal.getChildAt(childIndex)).setOnCheckedChangeListener(null);
                            }
                        }
                        // coordinate with other radio buttons
                        for (int tmpIndex = 0; tmpIndex < radioGroupFinal.getChildCount(); tmpIndex++) {
                            if (tmpIndex != childIndex &&
                                  radioGroupFinal.getChildAt(tmpIndex) != null &&
                                  radioGroupFinal.getChildAt(tmpIndex) instanceof RadioButton) {
                                if (radioGroupFinal.getChildAt(tmpIndex).getId() != radioGroupFinal.getChildAt(childIndex).getId()) {
                                    if (((RadioButton) radioGroupFinal.getChildAt(tmpIndex)).isChecked() == true)
                                        ((RadioButton) radioGroupFinal.getChildAt(tmpIndex)).setChecked(false);
                                }

                                // Here the yes flag is compared with the literal "YES", the same
                                // value setupRadioGroup writes into tags.
                                boolean yesFlag = false;
                                if (radioGroupFinal.getChildAt(tmpIndex).getTag() != null) {
                                    try {
                                        yesFlag = radioGroupFinal.getChildAt(tmpIndex).getTag().toString().toUpperCase().equals("YES");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // redecorate other radio buttons with new onCheckedChanged listeners
                                ((RadioButton) radioGroupFinal.getChildAt(tmpIndex)).setOnCheckedChangeListener(createCheckedListener(radioGroupFinal, okBtn, tmpIndex, yesFlag, editTextFinal));
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Stores the address as the only row of the settings table and mirrors it into AppState.
     */
    public final void saveAddress(final String address) {
    	// nothing to save for an empty address
    	if (address == null || address.trim().isEmpty())
    		return;
    	
        // Any failure while opening or writing is caught and printed, so saving never interrupts
        // the navigation that follows.
        Runnable runnable = () -> {
             try {
                 DbHelper sqDbHelper = new DbHelper(requireContext(), "settings_db");
                 sqDbHelper.open();
                 if (sqDbHelper.isOpen()) {
                     // All rows are deleted before the insert, so the table ends up holding just
                     // the "address" row.
                     sqDbHelper.getDatabase().execSQL("DELETE FROM tblSettings;");
                     sqDbHelper.execute("INSERT INTO tblSettings (fieldName, fieldValue) VALUES (?, ?)", "address", address);
                     // AppState is updated only after a successful open, so it matches what the
                     // database holds.
                     AppState.setAddress(address);
                 }
                 sqDbHelper.close();
             } catch (Exception ex) {
                 ex.printStackTrace();
             }
        };
        
        // The Handler is bound to the calling thread's looper; called from a click handler, the
        // write runs later on the main thread, after the current click is finished.
        Handler handler = new Handler();
        handler.post(runnable);
    }

    /**
     * Each call makes a new watcher, and OK is enabled only while the text is long enough.
     */
    public final TextWatcher createTextWatcher(final Button okBtn) {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check uses the raw length with no trim: "12345" keeps OK disabled and
                // "123456" enables it. The OK handler separately ignores text that is blank after
                // trimming.
                if (okBtn != null)
                    okBtn.setEnabled(s.length() > 5/** More than 5 characters */);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Registered in onCreateView against the view lifecycle owner, so it is active only while this
     * fragment's view exists.
     */
    public OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {

        @Override
        public void handleOnBackPressed() {
            // An open drawer is closed first, so that back press does not ask to exit.
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {// Drawer is open, close on back press
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                // Show exit dialog
                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only "Yes" finishes the activity; "No" just closes the prompt.
                        if (which == AlertDialog.BUTTON_POSITIVE)
                            requireActivity().finish();
                    }
                };

                new AlertDialog.Builder(requireActivity())
                      .setMessage("Do you want to exit?")
                      .setPositiveButton("Yes", dialogClickListener)
                      .setNegativeButton("No", dialogClickListener)
                      .show();
            }
        }
    };

    /**
     * Returning true marks the item as handled after the drawer closes.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Safe to call when no dialog was ever created or it is already closed, since both cases are
     * checked.
     */
    public final void dismissDialog() {
        // Close any existing dialog
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Upper-cases the first letter of each word and lower-cases the rest; null or blank input is
     * returned unchanged. For example "jOHN  o'neil" becomes "John  O'neil".
     */
    public final String toTitleCase(String stringToTransform) {
        if (stringToTransform == null || stringToTransform.trim().equals(""))
            return stringToTransform;

        // Starting as true makes the first character a word start.
        boolean space = true;
        StringBuilder builder = new StringBuilder();

        for (char currentChar : stringToTransform.toCharArray()) {
            // Character.isSpaceChar counts Unicode space separators but not tabs or newlines, so
            // "a\tb" becomes "A\tb".
            if (Character.isSpaceChar(currentChar))
                space = true;
            else if (space) {
                // Character.toTitleCase is used instead of toUpperCase, so the few letters with a
                // distinct title-case form get that form.
                currentChar = Character.toTitleCase(currentChar);
                space = false;
            } else
                currentChar = Character.toLowerCase(currentChar);

            builder.append(currentChar);
        }

        return builder.toString();
    }
}

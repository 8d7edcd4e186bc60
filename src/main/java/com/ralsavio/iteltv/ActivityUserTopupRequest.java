/*
 * Collects a top-up request from three spinners: package, operator and amount. Each spinner has a
 * gray, unselectable hint in row 0. Choosing a package or an operator rebuilds the amount spinner,
 * because the amounts offered depend on both choices. A package change also clears the chosen
 * amount. SendTopQuery, which takes the clicked View, checks that every choice is a real row
 * rather than a hint. It then compares the amount with the balance passed in the intent and starts
 * TopupRequestTask. onResult shows a toast and closes the screen, whatever the result.
 */
package com.ralsavio.iteltv;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavio.iteltv.api.ResultCallback;
import com.ralsavio.iteltv.api.TopupRequestTask;

import java.util.ArrayList;
import java.util.List;

import tv.iteltv.R;

public class ActivityUserTopupRequest extends SessionActivity implements ResultCallback {

    /**
     * Balance as text from the intent's "balance" extra, "0" when the extra is absent; parsed as a
     * double only when sending.
     */
    String balance;
    Spinner packageSpinner;
    /**
     * Selections hold the spinner text exactly as shown, hint rows included, so SendTopQuery must
     * reject the hint texts by name.
     */
    String selectedPackage;
    Spinner operatorSpinner;
    String selectedOperator;
    Spinner pointsSpinner;
    /**
     * Reset to empty on every package change and set again only when an amount row is reported.
     */
    String selectedPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras() must be non-null here.
        balance = getIntent().getExtras().getString("balance", "0");
        packageSpinner = (Spinner) findViewById(R.id.spnPackage);
        operatorSpinner = (Spinner) findViewById(R.id.spnMobileOperator);
        pointsSpinner = (Spinner) findViewById(R.id.spnPoints);


        // Tints each spinner's background with the app colour.
        pointsSpinner.getBackground().setColorFilter(getResources().getColor(R.color.AppColor), PorterDuff.Mode.SRC_ATOP);
        operatorSpinner.getBackground().setColorFilter(getResources().getColor(R.color.AppColor), PorterDuff.Mode.SRC_ATOP);
        packageSpinner.getBackground().setColorFilter(getResources().getColor(R.color.AppColor), PorterDuff.Mode.SRC_ATOP);


        // Order matters only in that each setup method sets its listener before its adapter, so
        // the first reported row is caught.
        setupPackageSpinner();
        setupOperatorSpinner();
    }

    /**
     * Installs the listener, then an adapter whose row 0 "Package" is the hint.
     */
    void setupPackageSpinner() {

        packageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPackage = parent.getItemAtPosition(position).toString();
                // Clearing the adapter empties the amount list before it is rebuilt for the new
                // package.
                pointsSpinner.setAdapter(null);
                // The points offered depend on the package, so they are chosen again.
                selectedPoints = "";
                // setupPointsSpinner compares selectedOperator, so the rebuild waits until an
                // operator has been reported; the operator listener rebuilds it then.
                if (selectedOperator != null) setupPointsSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Row 0 is the hint; the real packages are at positions 1 and 2.
        List<String> packages = new ArrayList<String>();
        packages.add("Package");
        packages.add("Prepaid");
        packages.add("Postpaid");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, packages) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.parseColor("#bcbcbb"));
                }
                return view;
            }
        };


        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        packageSpinner.setAdapter(dataAdapter);
    }

    /**
     * Same hint-first setup as the package spinner; every reported operator, hint row included,
     * rebuilds the amounts, which reads both selectedOperator and selectedPackage.
     */
    void setupOperatorSpinner() {


        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOperator = parent.getItemAtPosition(position).toString();
                // Unlike a package change, this leaves selectedPoints as it was until the new
                // amount list reports a row.
                setupPointsSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Row 0 "Operator" is the hint; five operators follow.
        List<String> operators = new ArrayList<String>();
        operators.add("Operator");
        operators.add("Warid");
        operators.add("Mobilink");
        operators.add("Ufone");
        operators.add("Telenor"); operators.add("Zong");


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, operators) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.parseColor("#bcbcbb"));
                }
                return view;
            }
        };


        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        operatorSpinner.setAdapter(dataAdapter);
    }


    /**
     * Builds the amount list from the current operator and package, then attaches a new listener
     * and hint-first adapter. Worked cases: the hint operator with Prepaid gives Rs., Rs.50 and
     * Rs.100. The operator tested first, with Postpaid, gives Rs. and Rs.100. Any other operator
     * with Postpaid gives Rs. and Rs.50.
     */
    void setupPointsSpinner() {
        pointsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedPoints = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        List<String> points = new ArrayList<String>();
        // Row 0 "Rs." is the hint; SendTopQuery rejects it by name.
        points.add("Rs.");
        // Rs.50 is left out only for the one operator-and-Postpaid pair tested here.
        if (!selectedOperator.equalsIgnoreCase("warid") || !selectedPackage.equalsIgnoreCase("postpaid")) {
            points.add("Rs.50");
        }

        // Rs.100 is offered for that same pair, and for Prepaid with any operator except the one
        // excluded in the second test.
        if ((selectedOperator.equalsIgnoreCase("warid") && selectedPackage.equalsIgnoreCase("postpaid")) || (!selectedOperator.equalsIgnoreCase("ufone") && selectedPackage.equalsIgnoreCase("prepaid"))) {
            points.add("Rs.100");
        }


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, points) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.parseColor("#bcbcbb"));
                }
                return view;
            }
        };


        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        pointsSpinner.setAdapter(dataAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items shows no menu entries, while the up arrow still
        // works through onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any callback counts as sent: neither the result nor the function tag is inspected.
     */
    @Override
    public void onResult(Object result, String function) {
        Toast.makeText(this, "Request Sent", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * All three selections must be non-empty and must not equal their hint texts ("Rs.",
     * "Operator", "Package"), compared ignoring case.
     */
    public void SendTopQuery(View view) {
        if (!selectedPoints.equalsIgnoreCase("") && !selectedOperator.equalsIgnoreCase("") && !selectedPackage.equalsIgnoreCase("") && !selectedPoints.equalsIgnoreCase("rs.")
                && !selectedOperator.equalsIgnoreCase("operator") && !selectedPackage.equalsIgnoreCase("package")) {

            // The balance extra must be numeric text for parseDouble.
            Double balanceDouble = Double.parseDouble(balance);
            // The amount's "Rs." prefix is stripped before parsing, so "Rs.50" becomes 50.0.
            Double pointsDouble = Double.parseDouble(selectedPoints.replace("Rs.", ""));

            // Balance must exceed the amount and be at least 200: 250 with Rs.100 passes, 200 with
            // Rs.100 passes, 180 with Rs.50 fails on the minimum.
            if (balanceDouble > pointsDouble && balanceDouble >= 200) {
                TopupRequestTask task = new TopupRequestTask(this, this);
                // The amount is sent as the double's text, e.g. "50.0", rather than the "Rs.50"
                // label.
                task.request(pointsDouble + "", selectedOperator, selectedPackage);
            } else {
                Toast.makeText(this, "Not Enough Credit, Balance amount is less than Minimum 200 rupee ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Please select all valid values.", Toast.LENGTH_LONG).show();
        }


    }
}

/*
 * Builds an order form and fetches its class choices and price from the portal as soon as the
 * screen is created. The two fetches run independently. If either call fails, its exception
 * message goes to the result line. An unsuccessful HTTP reply leaves the spinner empty or the
 * price unset. On a tap, the fields are validated one by one. An Order is then posted, combining
 * the typed details, the selected class and the number stored under "phoneNumber", and the button
 * stays disabled until an answer or a failure arrives.
 */
package com.jalnenor.dnote.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.Retrofit.ApiInterface;
import com.jalnenor.dnote.Retrofit.Order;
import com.jalnenor.dnote.Retrofit.OrderClass;
import com.jalnenor.dnote.Retrofit.OrderResponse;
import com.jalnenor.dnote.Retrofit.StringResponse;
import com.jalnenor.dnote.utils.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Order a D-NOTE card: the classes and the price come from the portal, the order goes back to it.
 */
public class OrderNow extends AppCompatActivity implements View.OnClickListener {

    private Spinner classSpinner;
    private TextView tvPrice, tvResult;
    private EditText etName, etEmail, etPhone, etAddress, etSchool;
    private Button btnOrder;
    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_now);
        classSpinner = findViewById(R.id.classSpinner);
        tvPrice = findViewById(R.id.tvPrice);
        tvResult = findViewById(R.id.tvResult);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPhone = findViewById(R.id.etPhone);
        etAddress = findViewById(R.id.etAddress);
        etSchool = findViewById(R.id.etSchool);
        btnOrder = findViewById(R.id.btnOrder);
        btnOrder.setOnClickListener(this);

        apiService = RetrofitClient.getClient().create(ApiInterface.class);
        apiService.getClasses().enqueue(new Callback<List<OrderClass>>() {
            @Override
            public void onResponse(Call<List<OrderClass>> call, Response<List<OrderClass>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<String> classes = new ArrayList<>();
                    // Each OrderClass adds its class label, in the order the server sent them. An
                    // empty list gives an empty spinner, which onClick then refuses.
                    for (OrderClass orderClass : response.body()) {
                        classes.add(orderClass.getClasses());
                    }
                    // The adapter is set inside the callback, so the spinner stays empty until the
                    // reply arrives.
                    classSpinner.setAdapter(new ArrayAdapter<>(OrderNow.this,
                            android.R.layout.simple_spinner_dropdown_item, classes));
                }
            }

            @Override
            public void onFailure(Call<List<OrderClass>> call, Throwable t) {
                tvResult.setText(t.getMessage());
            }
        });
        apiService.getUpdatedPrice().enqueue(new Callback<StringResponse>() {
            @Override
            public void onResponse(Call<StringResponse> call, Response<StringResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The price text is shown exactly as the server returns it.
                    tvPrice.setText("Price: " + response.body().getResult());
                }
            }

            @Override
            public void onFailure(Call<StringResponse> call, Throwable t) {
                tvResult.setText(t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        EditText[] fields = {etName, etEmail, etPhone, etAddress, etSchool};
        for (EditText field : fields) {
            // Fields are checked in the order name, email, phone, address, school. Only the first
            // blank one gets the error before the method returns, and whitespace alone counts as
            // blank.
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError("Required");
                return;
            }
        }
        // The selected item is null when the class list never loaded or came back empty, so an
        // order without a class is never sent.
        if (classSpinner.getSelectedItem() == null) {
            tvResult.setText("Select a class");
            return;
        }
        // Falls back to an empty string when nothing is stored under "phoneNumber", and the order
        // is still sent with that value.
        String registeredNumber = getSharedPreferences("prefstatuses", MODE_PRIVATE).getString("phoneNumber", "");
        Order order = new Order(classSpinner.getSelectedItem().toString(), etAddress.getText().toString(),
                etEmail.getText().toString(), etName.getText().toString(), etPhone.getText().toString(),
                registeredNumber, etSchool.getText().toString());
        // Disabling the button keeps repeated taps from posting duplicate orders while this
        // request is pending.
        btnOrder.setEnabled(false);
        apiService.orderNow(order).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // The button is enabled again on every outcome, so the user can send another order
                // after either a success or a failure.
                btnOrder.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    tvResult.setText(response.body().getResult());
                } else {
                    // A reply without a usable body shows only the status, e.g. "Order failed:
                    // HTTP 404".
                    tvResult.setText("Order failed: HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                btnOrder.setEnabled(true);
                tvResult.setText("Order failed: " + t.getMessage());
            }
        });
    }
}

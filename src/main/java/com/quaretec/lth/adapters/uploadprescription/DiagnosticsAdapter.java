/*
 * Shows the diagnostic tests of the static MyCartActivityCustomTab.digitizedPriscription as
 * RecyclerView rows with a name, a price and a tick icon. The adapter keeps no list of its own: it
 * reads the item count and each item from that shared object on every call, so the object must be
 * loaded before the list is laid out. Tapping a tick flips that item's is_accepted flag through
 * DiagnosticsFragment.changeIsAccepted and then rebinds every row. A date-picker listener sends a
 * picked date with selectedDatePosition to DiagnosticsFragment.slotDate.
 */
package com.quaretec.lth.adapters.uploadprescription;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.quaretec.lth.R;
import com.quaretec.lth.activities.uploadprescription.MyCartActivityCustomTab;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.fragments.uploadprescription.DiagnosticsFragment;
import com.quaretec.lth.models.uploadprescription.Diagnostics;

import java.text.DecimalFormat;

public class DiagnosticsAdapter extends RecyclerView.Adapter<DiagnosticsAdapter.MyViewHolder> {

    Context mContext;
    /**
     * Row index passed to DiagnosticsFragment.slotDate when a date is picked; it starts at 0.
     */
    private int selectedDatePosition;

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // DatePicker months run from 0 to 11, so one is added: month index 0 is written as 1.
            // Day and month are not zero-padded.
            int monthMod = selectedMonth + 1;
            String date = selectedDay + "/" + monthMod + "/" + selectedYear;
            DiagnosticsFragment.slotDate(selectedDatePosition, date);
            // A full refresh, so whichever row shows the changed item redraws with the new slot
            // date.
            notifyDataSetChanged();
        }
    };

    public DiagnosticsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Both the whole row and the tick image use this holder as their click listener, but onClick
     * acts only when the clicked view has the tick's id, so taps elsewhere on the row do nothing.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RobotoTextViewRegular diagnosticName, diagnosticsPrice;
        private ImageView isAccepted;

        public MyViewHolder(View view) {
            super(view);
            isAccepted = (ImageView) view.findViewById(R.id.is_accepted);
            diagnosticName = (RobotoTextViewRegular) view.findViewById(R.id.diagnostic_name);
            diagnosticsPrice = (RobotoTextViewRegular) view.findViewById(R.id.diagnostics_price);
            view.setOnClickListener(this);
            isAccepted.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == isAccepted.getId()) {
                Diagnostics diagnostics = getDiagnostics(getAdapterPosition());
                // A null flag counts as accepted, which matches the blue tick drawn in
                // onBindViewHolder, so the first tap on it stores "false".
                if (diagnostics.getIs_accepted() != null) {
                    // Any value other than "false" (case ignored) counts as accepted and is
                    // switched off.
                    if (diagnostics.getIs_accepted().equalsIgnoreCase("false")) {
                        isAccepted.setImageResource(R.drawable.icn_tick_blue);
                        DiagnosticsFragment.changeIsAccepted(getAdapterPosition(), "true");
                    } else {
                        isAccepted.setImageResource(R.drawable.icn_tick_grey);
                        DiagnosticsFragment.changeIsAccepted(getAdapterPosition(), "false");
                    }
                } else {
                    isAccepted.setImageResource(R.drawable.icn_tick_grey);
                    DiagnosticsFragment.changeIsAccepted(getAdapterPosition(), "false");
                }
                // Rebinds every row from the model, so the icon set above is drawn again from the
                // stored flag.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.diagnostics_recyclerview_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Diagnostics diagnostics = getDiagnostics(position);
        // Only an explicit "false" draws grey; null and every other value draw the blue accepted
        // tick.
        if (diagnostics.getIs_accepted() != null) {
            if (diagnostics.getIs_accepted().equalsIgnoreCase("false")) {
                holder.isAccepted.setImageResource(R.drawable.icn_tick_grey);
            } else {
                holder.isAccepted.setImageResource(R.drawable.icn_tick_blue);
            }
        } else {
            holder.isAccepted.setImageResource(R.drawable.icn_tick_blue);
        }
        holder.diagnosticName.setText(diagnostics.getSku_name());
        // "##.##" keeps at most two decimals and has no minimum integer digits: 120.5 shows
        // "120.5", 7.0 shows "7" and 0.5 shows ".5".
        holder.diagnosticsPrice.setText(new DecimalFormat("##.##").format(diagnostics.getItem_total_price()));
    }


    @Override
    public int getItemCount() {
        return MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics().size();
    }

    /**
     * This is the same shared list that getItemCount sizes, so adapter positions index it
     * directly.
     */
    private Diagnostics getDiagnostics(int position) {
        return MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDiagnostics().get(position);
    }
}

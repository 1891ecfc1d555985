/*
 * Lists the drugs of the static MyCartActivityCustomTab.digitizedPriscription as RecyclerView rows
 * showing name, quantity, frequency, when-to-take, price and a tick. The holder's onClick handles
 * every tap. It toggles is_accepted or changes the quantity through DrugsFragment's static methods
 * and then rebinds all rows, or it shows the drug name in a dialog. The quantity can go no lower
 * than 1 and no higher than the quantity in MyCartActivityCustomTab.originalDigitizedPriscription.
 * getOrigianlDrug re-parses that original on each increment.
 */
package com.quaretec.lth.adapters.uploadprescription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.uploadprescription.MyCartActivityCustomTab;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.fragments.uploadprescription.DrugsFragment;
import com.quaretec.lth.models.uploadprescription.DigitizedPriscription;
import com.quaretec.lth.models.uploadprescription.Drugs;
import com.quaretec.lth.utils.Utility;

import java.text.DecimalFormat;

public class DrugsAdapter extends RecyclerView.Adapter<DrugsAdapter.MyViewHolder> {
    Context mContext;

    public DrugsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drugs_recyclerview_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Drugs drugs = getDrug(position);
        // As in the diagnostics list, a null flag is drawn as accepted (blue) and only "false",
        // case ignored, draws grey.
        if (drugs.getIs_accepted() != null) {
            if (drugs.getIs_accepted().equalsIgnoreCase("false")) {
                holder.isAcepted.setImageResource(R.drawable.icn_tick_grey);
            } else {
                holder.isAcepted.setImageResource(R.drawable.icn_tick_blue);
            }
        } else {
            holder.isAcepted.setImageResource(R.drawable.icn_tick_blue);
        }
        holder.drugName.setText(drugs.getSku_name());
        // The quantity is a String in the model and is shown as it is; the plus and minus handlers
        // parse it back from this text, so it must hold an integer.
        holder.drugQuantity.setText(drugs.getQuantity());
        holder.frequency.setText(drugs.getFrequency());
        holder.whenTo.setText(drugs.getWhenTo());
        // "##.##" rounds to at most two decimals without padding, so 45.0 shows "45" and 12.5
        // shows "12.5".
        holder.drugPrice.setText(new DecimalFormat("##.##").format(drugs.getItem_total_price()));
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared prescription, so the prescription must be
        // loaded before the list is laid out.
        return MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDrugs().size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RobotoTextViewRegular drugName, frequency, whenTo, drugPrice;
        private RobotoButtonTextRegular drugDecrement, drugQuantity, drugIncrement;
        private ImageView isAcepted;

        public MyViewHolder(View view) {
            super(view);
            isAcepted = (ImageView) view.findViewById(R.id.is_accepted);
            drugName = (RobotoTextViewRegular) view.findViewById(R.id.drug_name);
            drugDecrement = (RobotoButtonTextRegular) view.findViewById(R.id.drug_decrement);
            drugQuantity = (RobotoButtonTextRegular) view.findViewById(R.id.drug_quantity);
            drugIncrement = (RobotoButtonTextRegular) view.findViewById(R.id.drug_increment);
            frequency = (RobotoTextViewRegular) view.findViewById(R.id.frequency);
            whenTo = (RobotoTextViewRegular) view.findViewById(R.id.when_to);
            drugPrice = (RobotoTextViewRegular) view.findViewById(R.id.drug_price);

            // The row itself is registered too, but onClick has no branch for the row view, so
            // taps outside the four controls change nothing.
            view.setOnClickListener(this);
            isAcepted.setOnClickListener(this);
            drugDecrement.setOnClickListener(this);
            drugIncrement.setOnClickListener(this);
            drugName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Filled by the increment or decrement branch from the quantity now shown on the
            // button.
            int quantity;
            if (v.getId() == isAcepted.getId()) {
                Drugs drugs = getDrug(getAdapterPosition());
                if (drugs.getIs_accepted() != null) {
                    if (drugs.getIs_accepted().equalsIgnoreCase("false")) {
                        isAcepted.setImageResource(R.drawable.icn_tick_blue);
                        DrugsFragment.changeIsAccepted(getAdapterPosition(), "true");
                    } else {
                        isAcepted.setImageResource(R.drawable.icn_tick_grey);
                        DrugsFragment.changeIsAccepted(getAdapterPosition(), "false");
                    }
                } else {
                    isAcepted.setImageResource(R.drawable.icn_tick_grey);
                    DrugsFragment.changeIsAccepted(getAdapterPosition(), "false");
                }
                notifyDataSetChanged();

            } else if (v.getId() == drugDecrement.getId()) {
                // The current value is read from the button text, which onBindViewHolder sets from
                // the model.
                quantity = Integer.parseInt(drugQuantity.getText().toString());
                // The quantity is never lowered below 1: at 1 a tap changes nothing and
                // DrugsFragment is not called.
                if (quantity > 1) {
                    drugQuantity.setText(String.valueOf(quantity - 1));
                    // Passes the new quantity to DrugsFragment; the rebind that follows redraws
                    // the text from the model's quantity.
                    DrugsFragment.changeDrugQuantity(getAdapterPosition(), String.valueOf(quantity - 1));
                    notifyDataSetChanged();
                }

            } else if (v.getId() == drugIncrement.getId()) {
                quantity = Integer.parseInt(drugQuantity.getText().toString());
                // the quantity may not exceed the one originally prescribed
                int OriginalQuantity = Integer.parseInt(getOrigianlDrug(getAdapterPosition()).getQuantity());
                // With 3 prescribed and 3 shown, the tap is ignored; with 2 shown, it becomes 3
                // and is passed on.
                if (quantity < OriginalQuantity) {
                    drugQuantity.setText(String.valueOf(quantity + 1));
                    DrugsFragment.changeDrugQuantity(getAdapterPosition(), String.valueOf(quantity + 1));
                    notifyDataSetChanged();
                }

            } else if (v.getId() == drugName.getId()){
                // Opens a dialog with the drug's name text, so a name too long for the row can be
                // read in full.
                Utility.showDialog(mContext, drugName.getText().toString());
            }

        }

    }

    /**
     * Each call builds a fresh DigitizedPriscription by turning the stored original into a string
     * and parsing it with Gson. It then returns the drug at the same position, so the original and
     * edited drug lists must stay in the same order. Edits made through getDrug never reach this
     * copy.
     */
    private Drugs getOrigianlDrug(int position) {
        Gson gson = new Gson();
        DigitizedPriscription dPriscription = null;
        try {
            dPriscription = gson.fromJson(MyCartActivityCustomTab.originalDigitizedPriscription.toString(), DigitizedPriscription.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dPriscription.getDigitizeditems().getDrugs().get(position);
    }

    private Drugs getDrug(int position) {
        // Reads the edited prescription that this adapter shows and that DrugsFragment updates.
        return MyCartActivityCustomTab.digitizedPriscription.getDigitizeditems().getDrugs().get(position);
    }

}

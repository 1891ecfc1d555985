/*
 * Shows a list of questions and answers parsed with Gson from the "FAQS" argument, a JSON array,
 * into Faq objects. onCreateView builds the RecyclerView with an adapter over that array. onAttach
 * keeps the host as the listener only if it implements OnListFragmentInteractionListener, and
 * onDetach drops it. A tap on a row sends that row's Faq to the listener, so taps do nothing while
 * detached or under a host without the interface.
 */
package com.quaretec.lth.fragments.drugsBrowseandBuy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.models.drugsBrowseandBuy.Faq;

/**
 * The "FAQs" tab of a medicine's details: the questions and answers handed in as JSON text under
 * "FAQS", one row each. A tapped row is passed to the host.
 */
public class FaqsFragment extends Fragment {

    private static final String ARG_FAQS = "FAQS";

    private OnListFragmentInteractionListener mListener;

    public FaqsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faqs, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.faqs_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no arguments or no "FAQS" string, the list is empty rather than an error.
        Faq[] faqs = new Faq[0];
        if (getArguments() != null && getArguments().getString(ARG_FAQS) != null) {
            // Each element of the JSON array becomes one row, in array order.
            faqs = new Gson().fromJson(getArguments().getString(ARG_FAQS), Faq[].class);
        }
        recyclerView.setAdapter(new FaqsAdapter(faqs));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * What the host of the tab implements (MedicineDetailsActivity).
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Faq item);
    }

    private class FaqsAdapter extends RecyclerView.Adapter<FaqsAdapter.ViewHolder> {

        private final Faq[] mFaqs;

        FaqsAdapter(Faq[] faqs) {
            mFaqs = faqs;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The holder keeps the bound item, so a click reports the Faq currently shown even
            // after the holder is recycled for another position.
            holder.mItem = mFaqs[position];
            holder.tvQuestion.setText(holder.mItem.getQuestion());
            holder.tvAnswer.setText(holder.mItem.getAnswer());
        }

        @Override
        public int getItemCount() {
            return mFaqs.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView tvQuestion;
            final TextView tvAnswer;
            Faq mItem;

            ViewHolder(View view) {
                super(view);
                tvQuestion = (TextView) view.findViewById(R.id.tv_question);
                tvAnswer = (TextView) view.findViewById(R.id.tv_answer);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // mListener is read from the enclosing fragment at tap time, so it reflects the
                // latest attach or detach.
                if (mListener != null) {
                    mListener.onListFragmentInteraction(mItem);
                }
            }
        }
    }
}

/*
 * Binds the shared quiz answer list to the list view. The first three positions are editable input
 * rows whose typing and focus loss write straight back into the answer objects and into Global
 * through addQuizWalkAnswer. Later positions are read-only title-and-answer rows with a tinted
 * disclosure icon. Position 0 opens an "information" header and position 3 an "exhibitors" header.
 * Each row view's id is set to its position, and QuizListView uses that id to find the answer
 * behind a tapped row.
 */
package com.aldadex.general.quizwalk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;

import java.util.ArrayList;

public class QuizTableAdapter extends ArrayAdapter<Object> {
	
	
	private LayoutInflater mInflater;
	private int focused = -1;
	private Global appState;
	private ArrayList<QuizAnswer> quizAnswerList;
	
	//Cell-Types
	private int CELL_PERSONAL = 0;
	private int CELL_ANSWER = 1;
	
	private String firstName = "";
	private String lastName = "";
	private String email = "";
	
	private Context context;
	
	public QuizTableAdapter(Context context, int id,
			ArrayList<QuizAnswer> quizAnswerList) {
		super(context, id);
				
		appState = ((Global) context.getApplicationContext());
		this.quizAnswerList = quizAnswerList;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	@Override
	public int getItemViewType(int position) {
		// Positions 0 to 2 are the editable input rows and every later position is an answer row;
		// this split has to match the pos >= 3 test in getView and the count of two in
		// getViewTypeCount.
		if(position < 3){
			return CELL_PERSONAL;
		}else {
			return CELL_ANSWER;
		}
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		
		BitmapFactory.Options options =  new BitmapFactory.Options();
		options.inPurgeable = true;
		
		View view = convertView;
		QuizAnswer quizAnswer = quizAnswerList.get(pos);
		
		if(pos >= 3){
			final quizHolder holder;
			
            if (view == null) {
                view = mInflater.inflate(R.layout.quiz_cell, parent, false);
                holder = new quizHolder();
                
                holder.title = (TextView) view.findViewById(R.id.quiz_cell_title);
                holder.answer = (TextView) view.findViewById(R.id.quiz_cell_answer);
                holder.disclosure = (ImageView) view.findViewById(R.id.quiz_cell_disclosure);
                holder.cellHeader = (TextView) view.findViewById(R.id.quiz_cell_header);
                holder.cellHeaderLayout = (LinearLayout) view.findViewById(R.id.quiz_cell_header_layout);
               
                int disclosureColor = view.getResources().getColor(R.color.disclosure);
                // A multiply of zero clears each pixel's color and the added color replaces it, so
                // the icon becomes a solid disclosure color with its alpha kept.
                LightingColorFilter col = new LightingColorFilter(0x000000,disclosureColor);
                
                holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.disclosure_indicator, 30, 30));
                holder.disclosure.getDrawable().setColorFilter(col);
                view.setTag(holder);
            } else {
                // A recycled view already carries the tinted icon set at inflation, so only the
                // text and header need binding.
                holder = (quizHolder) view.getTag();
            }
			/***   Title   ***/
            if(pos == 3){
            	
            	holder.cellHeaderLayout.setVisibility(View.VISIBLE);
            	holder.cellHeader.setText(appState.getString(R.string.exhibitors));
            }else{
            	holder.cellHeaderLayout.setVisibility(View.GONE);
            }
            
            holder.title.setText(quizAnswer.getTitle());     
            holder.answer.setText(quizAnswer.getAnswer());  
            
		}else {
			final personalHolder holder;
			
            if (view == null) {
                view = mInflater.inflate(R.layout.form_cell_personal, parent, false);
                holder = new personalHolder();
                
                holder.title = (TextView) view.findViewById(R.id.form_personal_text);
                holder.input = (EditText) view.findViewById(R.id.form_personal_text_edit);
                holder.cellHeaderLayout = (LinearLayout) view.findViewById(R.id.cell_header_layout);
                holder.cellHeader = (TextView) view.findViewById(R.id.cell_header);
                
                view.setTag(holder);
            } else {
                holder = (personalHolder) view.getTag();
            }

            // Detach the watcher of a recycled cell so it does not write into another position
            if (holder.watcher != null) {
            	holder.input.removeTextChangedListener(holder.watcher);
            }

            // The text is set after the old watcher is removed and before the new one is added, so
            // loading a saved answer never triggers a write-back.
            holder.title.setText(quizAnswer.getTitle());     
            holder.input.setText(quizAnswer.getAnswer());     
            
            // The listener reads the position from the input's id when focus leaves, and that id
            // is reset to the current position at the end of each bind.
            holder.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					
					if (!hasFocus) {
						
						int pos = view.getId();
						focused = pos;
						QuizAnswer quizAnswer = quizAnswerList.get(pos);
						quizAnswer.setAnswer(holder.input.getText().toString());
						appState.addQuizWalkAnswer(quizAnswer);
					}
				}
            });
            // The watcher captures this bind's position, so each keystroke updates that answer and
            // saves it again.
            holder.watcher = new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					focused = pos;
					QuizAnswer quizAnswer = quizAnswerList.get(pos);
					quizAnswer.setAnswer(holder.input.getText().toString());
					appState.addQuizWalkAnswer(quizAnswer);
				}
			};
            holder.input.addTextChangedListener(holder.watcher);
            if(pos == 0){
            	holder.cellHeaderLayout.setVisibility(View.VISIBLE);
            	holder.cellHeader.setText(appState.getString(R.string.information));
            }else{
            	holder.cellHeaderLayout.setVisibility(View.GONE);
            }
            
            // The input's id must equal the position for the focus listener's list lookup to reach
            // the right answer.
            holder.input.setId(pos);
		}
        
		// The keyed setTag form needs a resource id as its key; R.string.cancel serves as that
		// key, and the plain tag stays free for the holder.
		view.setTag(R.string.cancel, pos);
        // QuizListView.cellOnClick uses this id as the index into its answer list.
        view.setId(pos);
        return view;
	}

	@Override
	public int getCount() {
		return quizAnswerList.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, so the list never
		// recycles a view of the wrong kind.
		return 2;
	}
	
	static class quizHolder{
        TextView title;
        TextView answer;
        ImageView disclosure;
        LinearLayout cellHeaderLayout;
        TextView cellHeader;
	}
	static class personalHolder{
        TextView title;
        EditText input;
        LinearLayout cellHeaderLayout;
        TextView cellHeader;
        TextWatcher watcher;
	}
}

/*
 * Shows a full-width, untitled-window dialog listing countries through a CountryCodeAdapter, and
 * forwards the tapped row's index to the subclass's onCountrySelected. The constructor builds the
 * list and sizes the window. onCreate attaches the tap listener once the dialog is first created.
 * The header view in the layout is not touched here, so it shows whatever text the layout gives
 * it.
 */
package com.renvirel.provider.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvirel.provider.R;
import com.renvirel.provider.adapter.CountryCodeAdapter;
import com.renvirel.provider.interfaces.OnItemClickListener;
import com.renvirel.provider.interfaces.RecyclerItemTouchListener;
import com.renvirel.provider.models.datamodels.Countries;

import java.util.ArrayList;

public abstract class CountrySelectionDialog extends Dialog
{
	private CountryCodeAdapter adapter;
	private RecyclerView recyclerView;
	private Context context;
		
	public CountrySelectionDialog(Context ctx, ArrayList<Countries> list) 
	{
		super(ctx);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_country_code);
		
		// Stored for onCreate, which builds the touch listener after the constructor has returned.
		context=ctx;
		
		
		recyclerView = (RecyclerView) findViewById(R.id.rcvCountryCode);
		recyclerView.setLayoutManager(new LinearLayoutManager(ctx));

		
		
		adapter=new CountryCodeAdapter(list);
		
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL));
		
		
		
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		getWindow().setAttributes(layoutParams);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		
		// Long presses are ignored. A tap passes its adapter position, an index into the list
		// given to the constructor, straight to onCountrySelected.
		recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(context, recyclerView, new OnItemClickListener() {
			
			@Override
			public void onItemLongClick(View view, int position) {}
			
			@Override
			public void onItemClick(View view, int position) 
			{
				onCountrySelected(position);
				
			}
		}));
		
		
	}
	
	public abstract void onCountrySelected(int position);

}

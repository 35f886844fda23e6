package com.aldadex.general.bonesupport.timer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

public class BoneSupportTimer extends SlidingMenuActivity {
	
	
	//Variabler
	private Global appState;
	private final String TAG = "BoneSupportTimer";
	private Monitor monitor;
	
	//Views
	private RelativeLayout currentStepHolder, startHolder;
	private ImageView startIcon, clockIcon, topImage;
	private TextView textCurrentStep, textNextStep, textTimerStart, textTime;
	
	//Bilder
	private BitmapDrawable reset;
	private BitmapDrawable start;
	
	//Kontruktor
	public BoneSupportTimer() {}
	
	//Start
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Läser in screen.
		setContentView(R.layout.bonesupport_timer);
		
		//Hämtar globala variablerna
		appState = Global.getAppState();
		
		//Hämtar monitor
		monitor = appState.getMonitor();
				
		//Skapar ActionBar
		ActionBar actionBar = getSupportActionBar();
		Intent startIntent = getIntent();
		startIntent.setAction(Intent.ACTION_VIEW);
		
		//Lägger till bakåt-knappen
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Anropar ActionBarHelper setup för att få samtlig funktionalitet till ActionBar
		ActionBarHelper.setup(actionBar, this);
		
		//Tar bort title
		setActionBarTitle("");
	
		//Hämtar layouter
		currentStepHolder = (RelativeLayout)findViewById(R.id.timer_current_step_holder);
		startHolder = (RelativeLayout)findViewById(R.id.timer_start_holder_inner);
		startIcon = (ImageView)findViewById(R.id.timer_start_image);
		clockIcon = (ImageView)findViewById(R.id.timer_current_time_icon);
		topImage = (ImageView)findViewById(R.id.timer_top_logo);
		textTime = (TextView)findViewById(R.id.timer_current_time_time);
		textCurrentStep = (TextView)findViewById(R.id.timer_current_step_curr_text);
		textNextStep = (TextView)findViewById(R.id.timer_current_step_next_text);
		textTimerStart = (TextView)findViewById(R.id.timer_start_text);
		
		//Hämtar hemknappens färg och skapar en ColorFilter av den
		int color = getResources().getColor(R.color.homeButtonFront);
		LightingColorFilter gColorFilter = new LightingColorFilter(0x000000, color);
		
		//Skapar bilder av reset (ikonen med refresh) och start (ikonen med play) 
		reset = new BitmapDrawable(getResources(), ImageHelper.loadImage("", "", R.drawable.icon_reset, appState.getDip(60), appState.getDip(60), appState));
		start = new BitmapDrawable(getResources(), ImageHelper.loadImage("", "", R.drawable.icon_play, appState.getDip(60), appState.getDip(60), appState));
		
		//Applicerar ColorFilter på båda
		reset.setColorFilter(gColorFilter);
		start.setColorFilter(gColorFilter);
		
		//Lägger topImage
		ImageHelper.setImageToView("home_logo.png", "", null, topImage, (int)(0.8 * appState.getScreenPixelsX()), (int)(0.3 * appState.getScreenPixelsY()), R.drawable.home_logo, false, appState);
		
		//Lägger ClockIcon
		clockIcon.setImageBitmap(ImageHelper.loadImage("", "", R.drawable.icon_timer, appState.getDip(50), appState.getDip(50), appState));
				
		//Lägger play/reset-ikonen
		startIcon.setImageDrawable(start);
		
		//Applicerar colorfilter (vit filter) på timer-ikonen
		int white = getResources().getColor(R.color.white);
		LightingColorFilter wColorFilter = new LightingColorFilter(0x000000, white);
		clockIcon.setColorFilter(wColorFilter);
		
		//Start-/Resetknapp
		startHolder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				LogHelper.debug(TAG, "startHolder onClick");
				
				//Om counter är igång eller klar
				if (monitor.counterIsRunning()||monitor.isDone()) {
					//Skapar dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(BoneSupportTimer.this);
					builder.setTitle("Cancel timer").setMessage("Do you really want to cancel the timer?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
			    	{
			    		public void onClick(DialogInterface dialog, int id)
			            {
			    			LogHelper.debug(TAG, "Cancel timer: Yes");
			    			monitor.removeListeners(); //Tar bort listeners
			    			appState.stopCountThread(); // Avbryter timer-tråden
			    			monitor.setCounterRunning(false); // Sätter att counter inte är igång
			    			monitor.setDone(false); // Sätter att done ej är klar
			    			currentStepHolder.setBackgroundColor(Monitor.STEP.stepMix.color); // Sätter backgrundsfärg till mix-stegets färg
			    			BSHelper.removeLocalReminders(appState); // Tar bort alla notifikationer
					    	
			    			//Återställer views
			    			startIcon.setImageDrawable(start);
			    			textTimerStart.setText("Start");
			    			textTime.setText("00:00:00");
			    			textCurrentStep.setText(Html.fromHtml("Current step:"));
					    	textNextStep.setText(Html.fromHtml("Next step:"));
			            }
			        }).setNegativeButton("No", new DialogInterface.OnClickListener()
			        {
			            public void onClick(DialogInterface dialog, int id)
			            {
			            	LogHelper.debug(TAG, "Cancel timer: No");
			            }
			        });
					
					//Skapar och visar alert
					AlertDialog alert = builder.create();
			        alert.show();
				}
				//Annars om counter inte är igång
				else {
					registerForUpdates(); //Lägger till listeners
					appState.startCountThread(); //Startar timer-tråden
					monitor.setCounterRunning(true); //Sätter att counter är igång igång
					BSHelper.addLocalReminders(appState); // Lägger till notifikationer för alla steg
					
					//Ändrar correkt view när counter startas
					startIcon.setImageDrawable(reset);
			    	textTimerStart.setText("Reset");
				}
			}
			
		});
		
		//Om timern redan är igång eller slutförd
		if(monitor.counterIsRunning() || monitor.isDone())
		{
			Monitor.STEP curr = monitor.getCurrentState(); //Hämtar det nuvarande steget
		 	Monitor.STEP next = monitor.getNextStateFromStep(curr); //Hämtar nästa steg från det nuvarande steget

		 	//Byter backgrundsfärg base på vad det nuvarande steget är
	    	currentStepHolder.setBackgroundColor(curr.color);
		 	
		 	//Om timern redan är slutförd
	    	if(monitor.isDone()) {
	    		//Sätter viewerna base på att nå slutet
		    	textTime.setText("00:00:00");
		    	textCurrentStep.setText(Html.fromHtml("Step: <b>" + Monitor.STEP.stepDone.title + "</b>"));
		    	textNextStep.setText(Html.fromHtml("Next step:"));
		    	currentStepHolder.setBackgroundColor(Monitor.STEP.stepDone.color);
	    	}
	    	//Om inte timern redan var slutförd
	    	else {
	    		//Sätter correkt visnings-text giltningen av vilket steg den är på
	    		if (next != Monitor.STEP.stepDone)
	    		{
		    		textTime.setText(appState.secondsToTimerString(monitor.getCurrentStepSeconds()));
		    		textCurrentStep.setText(Html.fromHtml("Step: <b>" + curr.title + "</b>"));
		    		textNextStep.setText(Html.fromHtml("Next step: <b>" + next.title + "</b>"));
	    		}
	    		else
	    		{
	    			textTime.setText("00:00:00");
		    		textCurrentStep.setText(Html.fromHtml("Step:"));
		    		textNextStep.setText(Html.fromHtml("Next step:"));
	    		}
	    	}
	    	
	    	//Ändrar correkt view baserat på att timern redan är igång eller slutförd.
	    	startIcon.setImageDrawable(reset);
	    	textTimerStart.setText("Reset");
	    	
	    	//Registrerar listeners
		    registerForUpdates();
		}
		
	}
	
	//Skapar menyn
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_empty, menu);

		ActionBarHelper.setImageFilter(menu, this);

		return super.onCreateOptionsMenu(menu);
	}
	
	//Registrerar listener för uppdateringar från monitor
	private void registerForUpdates() {
		//Instansierar Listener
		Monitor.Listener listener = new Monitor.Listener()
		{
			//Count metod
			@Override
			public void onCountUpReceived(final long seconds) {
				runOnUiThread(new Runnable()
				{
					//Uppdatera UI-tråd
					@Override
					public void run() {
						LogHelper.debug(TAG, "run: ");
						textTime.setText(appState.secondsToTimerString(seconds));
					}
					
				});
				
			}

			//Stega metod
			@Override
			public void onStateChanged(final Monitor.STEP step) {
				if(step.id == Monitor.STEP.stepDone.id) {
					appState.stopCountThread();
					monitor.setCounterRunning(false);
					monitor.reset();
					
			   	}
				runOnUiThread(new Runnable()
				{
					//Uppdatera UI-tråd
					@Override
					public void run() {
						LogHelper.debug(TAG, "run: ");
						textCurrentStep.setText(Html.fromHtml("Step: <b>" + step.title + "</b>"));
						currentStepHolder.setBackgroundColor(step.color);
						LogHelper.debug(TAG, "new Step: " + String.valueOf(step));
						
					   	if (step != Monitor.STEP.stepDone)
					   	{
							textNextStep.setText(Html.fromHtml("Next step: <b>" + monitor.getNextStateFromStep(step).title + "</b>"));
						}
						else
						{
							textTime.setText("00:00:00");
							textNextStep.setText(Html.fromHtml("Next step:"));
						}
					}
					
				});
				
			}
			
		};
		monitor.registerListener(listener);
	}
}

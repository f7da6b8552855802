/*
 * Hosts the NFH screens in one ActivityGroup. onCreate stores the group in the static Nfhgroup,
 * which NfhActivity and NfhJoinActivity use to swap the child that is shown. The first onResume
 * starts NfhActivity.
 */
package com.melsaria.nanfang.activity.nfh;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class NfhActivityGroup extends ActivityGroup
{
public static ActivityGroup Nfhgroup;
public Boolean ShowActivity;


@Override 
protected void onCreate(Bundle savedInstanceState) 
{ 
super.onCreate(savedInstanceState); 

Nfhgroup = this; 
ShowActivity = false;

} 

@Override 
public void onBackPressed() 
{ 
// Back is passed on to whichever child the LocalActivityManager is showing now.
NfhActivityGroup.Nfhgroup.getLocalActivityManager().getCurrentActivity().onBackPressed(); 

} 


@Override 
protected void onResume()
{ 
super.onResume(); 

// ShowActivity keeps later resumes from restarting the list and throwing away the child that is
// showing.
if (ShowActivity == false)
{
ShowActivity = true;

Intent intent = new Intent(this, NfhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
Window w= Nfhgroup.getLocalActivityManager().startActivity("NfhActivity", intent);
View view= w.getDecorView();
Nfhgroup.setContentView(view);
}

} 
}

package com.evlelia.iloho.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.evlelia.iloho.activity.GlobalReceiver;
import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.ActivityDbAdapter;
import com.evlelia.iloho.database.BlogDbAdapter;
import com.evlelia.iloho.database.CarDbAdapter;
import com.evlelia.iloho.database.EventerDbAdapter;
import com.evlelia.iloho.database.FlightDbAdapter;
import com.evlelia.iloho.database.HotalDbAdapter;
import com.evlelia.iloho.database.InsuranceDbAdapter;
import com.evlelia.iloho.database.PhotoDbAdapter;
import com.evlelia.iloho.database.TodoDbAdapter;
import com.evlelia.iloho.database.TripDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.database.VoiceDbAdapter;
import com.evlelia.iloho.net.ImageHttp;
import com.evlelia.iloho.net.MyHttp;
import com.evlelia.iloho.net.Request;
import com.evlelia.iloho.test.Test;
import com.evlelia.iloho.tools.Tools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpLoadService extends Service {
	private static final String TAG = "UpLoadService";
	
	/**
	 * Created in onCreate and cancelled in onDestroy. A java.util.Timer runs all of its tasks on
	 * one background thread, one after another, so two upload passes never overlap and the shared
	 * fields below are never touched by two passes at once.
	 */
	private Timer timer=null;
	private TimerTask task=null;
	/**
	 * Shared by upload and every uploadForX handler. upload opens it before dispatching and closes
	 * it after the handler returns, so the handlers call its task-state methods (uploadingTask,
	 * finishTask, erroTask) without opening it themselves.
	 */
	private UploadDbAdapter uploaddb=null;
	/**
	 * Cursor over the current user's queued upload rows, reopened on every pass. Each handler
	 * declares its own local mCursor that hides this field, so inside a handler mCursor always
	 * means the entity cursor, never this one.
	 */
	private Cursor mCursor=null;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "UploadService start run");
		// The task body runs on the Timer's thread rather than the main thread. The blocking HTTP
		// calls made inside upload therefore do not stall the UI.
		task=new TimerTask(){
			@Override
			public void run() {
				upload();
			}
		};
		timer=new Timer();
		// The first pass starts after 1000 ms. After that, schedule(task, delay, period) uses
		// fixed-delay timing: each pass is planned 5000 ms after the previous one actually
		// started. A pass that takes longer than five seconds simply pushes the next one back,
		// because the single Timer thread is still busy.
		timer.schedule(task, 1000, 5*1000);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "uploadservice is closed");
		// Cancelling stops all future passes. A pass already running on the Timer thread is not
		// interrupted and finishes its current request and database updates.
		timer.cancel();
	}
	/**
	 * Start requests carry nothing this service reads. All work comes from the timer created in
	 * onCreate, so repeated starts do not add extra passes.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		
	}
	/**
	 * Handles at most one queued task per call. It checks connectivity, loads the user's queue and
	 * skips rows whose status is excluded. It then either asks for confirmation, stops, or
	 * dispatches the first eligible row to a type handler. It closes mCursor and uploaddb on every
	 * exit path it takes.
	 */
	private void upload(){
		Log.v(TAG, "upload is run");
		// Without a network the pass ends before touching the database, and the queue stays as it
		// is. The next tick, five seconds later, checks again.
		if(!Test.isNetworkAvailable(UpLoadService.this)){
			return;
		}
		uploaddb=new UploadDbAdapter(UpLoadService.this);
		uploaddb.open();
		// The user name is embedded in a quoted SQL literal, with each single quote doubled so it
		// stays inside the literal. For example, ab'c becomes 'ab''c'. A null name passes through
		// String.valueOf and becomes the text null, so it matches only rows whose username is
		// literally that. No ordering is given, so "first" below means whatever order the query
		// returns.
		mCursor=uploaddb.queryTask(null, "username='"+String.valueOf(Data.nowLoginUserName).replace("'", "''")+"'", null, null, null, null, null);
		// An empty queue ends the pass at once. Both the cursor and the adapter are closed so
		// nothing stays open until the next tick.
		if(mCursor==null||mCursor.getCount()==0){
			mCursor.close();
			uploaddb.close();
			return;
		}
		// Positions on the first queued row. The loop below then advances past rows that must not
		// be sent.
		mCursor.moveToFirst();
		
		//skip tasks whose status is 2 or 3
		int status=mCursor.getInt(mCursor.getColumnIndex("status"));
		// When every remaining row has an excluded status, moveToNext returns false and the pass
		// ends without dispatching anything. Otherwise the loop stops on the first row with any
		// other status value, and that row is the only one handled in this pass.
		while(status==3||status==2){
			if(!mCursor.moveToNext()){
				mCursor.close();
				uploaddb.close();
				return;
			}
			status=mCursor.getInt(mCursor.getColumnIndex("status"));
		}
		// rowid is the upload row's own key and is what every uploaddb state call takes. id is the
		// entity's local _id in its own table. sid is the server-side id stored with the task,
		// which only the delete branches read.
		long rowid=mCursor.getLong(mCursor.getColumnIndex("_id"));
		String type=mCursor.getString(mCursor.getColumnIndex("type"));
		int action=mCursor.getInt(mCursor.getColumnIndex("action"));
		long id=mCursor.getLong(mCursor.getColumnIndex("id"));
		long sid=mCursor.getLong(mCursor.getColumnIndex("sid"));
		
		// IS_UPLOAD_AUTO selects the confirmation mode. With 0 each task needs approval: while
		// isSureToUploadTask is false the pass either broadcasts a prompt or waits. With 2 nothing
		// is sent. Any other value falls straight through to dispatch.
		if(Data.IS_UPLOAD_AUTO==0){
			if(!Data.isSureToUploadTask){
				// isShowingUploadAlert lets only one prompt be broadcast at a time. The first pass
				// that finds it false sets it and falls through to the broadcast below.
				if(!Data.isShowingUploadAlert){
					Data.isShowingUploadAlert=true;
				}else if(Data.isShowingUploadAlert){
					// A prompt is already showing. This pass closes up and returns, and passes
					// keep doing so until isSureToUploadTask turns true or the showing flag is
					// cleared.
					mCursor.close();
					uploaddb.close();
					return;
				}
				// The broadcast carries isask=true plus the row's type, action, title and rowid,
				// so the receiver can describe the pending task to the user. The pass returns
				// right after sending, so nothing is uploaded until a later pass sees
				// isSureToUploadTask set.
				Intent intent=new Intent(GlobalReceiver.B_TAG);
				Bundle bundle=new Bundle();
				bundle.putBoolean("isask", true);
				bundle.putString("type", type);
				bundle.putInt("action", action);
				bundle.putString("title", mCursor.getString(mCursor.getColumnIndex("title")));
				bundle.putLong("rowid", rowid);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				mCursor.close();
				uploaddb.close();
				return;
			}
				
		}else if(Data.IS_UPLOAD_AUTO==2){
			// Mode 2 suspends uploading completely. The queue keeps growing, but no row is sent or
			// changed while the mode stays at 2.
			mCursor.close();
			uploaddb.close();
			return;
		}
		
		// The type string picks exactly one handler, and the strings are compared as spelled here.
		// A type that matches no branch sends nothing and leaves its row untouched. That row is
		// found again on the next pass, because no state call changes it.
		if(type.equals("tripinfo")){
			uploadForTrip(id, action, rowid, sid);
		}
		else if(type.equals("eventerinfo")){
			uploadForEventer(id, action, rowid, sid);
		}
		else if(type.equals("bloginfo")){
			uploadForBlog(id, action, rowid, sid);
		}
		else if(type.equals("photoinfo")){
			uploadForPhoto(id, action, rowid, sid);
		}
		else if(type.equals("voiceinfo")){
			uploadForVoice(id, action, rowid, sid);
		}
		else if(type.equals("activiyinfo")){
			uploadForActivity(id, action, rowid, sid);
		}
		else if(type.equals("carinfo")){
			uploadForCar(id, action, rowid, sid);
		}
		else if(type.equals("flightinfo")){
			uploadForFlight(id, action, rowid, sid);
		}
		else if(type.equals("hotalinfo")){
			uploadForHotal(id, action, rowid, sid);
		}
		else if(type.equals("insuranceinfo")){
			uploadForInsurance(id, action, rowid, sid);
		}
		else if(type.equals("todoinfo")){
			uploadForTodo(id, action, rowid, sid);
		}

		// Runs after the handler has returned, so the handlers' use of uploaddb has ended before
		// it is closed.
		mCursor.close();
		uploaddb.close();
		// Clearing the approval after each dispatched task means that, in mode 0, every following
		// task needs its own confirmation before it is sent.
		Data.isSureToUploadTask=false;
	}
	/**
	 * Sends one queued trip change. id is the trip's local row, action chooses add (0), update (1)
	 * or delete (3), rowid is the upload row and sid is the server id used for deletes. Any other
	 * action value sends nothing and only closes the cursor and adapter.
	 */
	private void uploadForTrip(long id,int action,long rowid,long sid){
		Log.v(TAG, "uploadForTrip start,rowid=" + id + " action=" + action + " uploadid=" + rowid);
		TripDbAdapter tripdb=new TripDbAdapter(UpLoadService.this);
		tripdb.open();
		// The local trip row is looked up by its _id. The id is a long, so quoting it as text in
		// the selection does not affect which row matches.
		Cursor mCursor=tripdb.queryTrip(null, "_id='"+id+"'", null, null, null, null, null);
		
		// When the local row is gone, an add or update has nothing to send, so the upload row is
		// closed as finished. A delete still goes ahead because it needs only the sid passed in,
		// and the local row may already have been removed.
		if(mCursor==null||mCursor.getCount()==0){
			if(action!=3){
				uploaddb.finishTask(rowid);
				mCursor.close();
				tripdb.close();
				return;
			}
		}else{
			// Moves to the matched row so the column reads below see its values.
			mCursor.moveToFirst();
		}
		
		if(action==0){
			//添加行程
			try {
				// Unlike the other add paths, the request is made before either row is marked
				// uploading. A null parser means no usable reply came back, so both the upload row
				// and the trip row are put into the error state.
				KXmlParser parser=MyHttp.getResponse(Request.requestAddTrip(mCursor.getString(mCursor.getColumnIndex("title")), 
						mCursor.getString(mCursor.getColumnIndex("description")), 
						mCursor.getString(mCursor.getColumnIndex("departurecity")), 
						mCursor.getString(mCursor.getColumnIndex("finaldestination")), 
						mCursor.getString(mCursor.getColumnIndex("departuredate")), 
						mCursor.getString(mCursor.getColumnIndex("returndate")), 
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					tripdb.erroTask(id);
					mCursor.close();
					tripdb.close();
					return;
				}
				// Marks both the queue row and the trip row as in progress before the reply is
				// read. Only status 1, status -2 or an exception below changes these marks again.
				uploaddb.uploadingTask(rowid);
				tripdb.upLoadingTask(id);
				// The outer loop walks the reply until END_DOCUMENT. Its first START_TAG is the
				// root element, and the inner loop then consumes everything up to that root's
				// END_TAG. So for a reply whose root holds status 1 and tripid 42, the status
				// handling below runs once, with status=1 and sidTemp=42.
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						long sidTemp=0;
						// Consumes events until the END_TAG whose name matches the element that
						// opened this block. nextText leaves the parser on the END_TAG of the
						// child element it read, so the next() at the bottom moves past it without
						// confusing a child's end tag with the root's.
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								// Text that is not an integer makes parseInt throw
								// NumberFormatException. That exception lands in the catch below
								// and puts both rows into the error state.
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("tripid")) {
								// An empty or missing tripid text leaves sidTemp at 0. A
								// successful add then stores 0 as the trip's server id.
								String temp=parser.nextText();
								if(temp!=null&&!temp.equals(""))
									sidTemp=Long.parseLong(temp);
								else
									sidTemp=0;
							}
							parser.next();
						} 
						// Status 1 stores the server id on the trip before finishing both rows.
						// Later updates read it back from the sid column, and child records look
						// it up through getTripSidByRowID.
						if(status==1){
							tripdb.updateSidByRowID(id, sidTemp);
							tripdb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							// Status 0 or -1, and also a reply with no status element because
							// status starts at 0, triggers a fresh login. Neither row is marked
							// finished or in error here, so they keep the uploading marks set
							// above.
							loginbyNet();
						}else if(status==-2){
							// Status -2 closes both rows as finished without storing any server
							// id, so the trip keeps whatever sid it had.
							uploaddb.finishTask(rowid);
							tripdb.finishTask(id);
						}
					}
					// Advances the outer walk. After the root's END_TAG this reaches END_DOCUMENT
					// and the loop ends.
					parser.next();
				} 
			} catch (Exception e) {
				// Any failure while requesting or parsing, including I/O and number-format errors,
				// marks both rows as errors instead of letting the exception stop the Timer
				// thread.
				uploaddb.erroTask(rowid);
				tripdb.erroTask(id);
				mCursor.close();
				tripdb.close();
			}
		}else if(action==3){
			//删除远程行程
			if(sid==0){
				// A sid of 0 means no server id was ever stored for this trip, so there is nothing
				// to delete remotely. The task is closed as finished without a request.
				uploaddb.finishTask(rowid);
				mCursor.close();
				tripdb.close();
				return;
			}
			try {
				// A delete marks only the upload row, because the local trip row may no longer
				// exist. The later finish and error calls in this branch likewise touch only
				// uploaddb.
				uploaddb.uploadingTask(rowid);
				// The delete request is built from the sid passed in from the queue row, not from
				// the trip row.
				KXmlParser parser=MyHttp.getResponse(Request.requestDeleteTrip(sid));
				if(parser==null){
					uploaddb.erroTask(rowid);
					mCursor.close();
					tripdb.close();
					return;
				}
				
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						// Status 1 and -2 both close the delete task as finished. Statuses 0 and
						// -1 trigger a re-login and leave the task marked uploading.
						if(status==1){
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				mCursor.close();
				tripdb.close();
			}
		}else if(action==1){
			//更新远程行程
			try {
				// Both rows are marked uploading before the request, which is the order every
				// other add and update path uses as well.
				uploaddb.uploadingTask(rowid);
				tripdb.upLoadingTask(id);
				// The update uses the sid column of the local trip row, not the sid parameter. A
				// trip whose add never succeeded therefore sends whatever value that column holds.
				KXmlParser parser=MyHttp.getResponse(Request.requestUpdateTrip(mCursor.getLong(mCursor.getColumnIndex("sid")), 
						mCursor.getString(mCursor.getColumnIndex("title")), 
						mCursor.getString(mCursor.getColumnIndex("description")), 
						mCursor.getString(mCursor.getColumnIndex("departurecity")), 
						mCursor.getString(mCursor.getColumnIndex("finaldestination")), 
						mCursor.getString(mCursor.getColumnIndex("departuredate")), 
						mCursor.getString(mCursor.getColumnIndex("returndate")), 
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					tripdb.erroTask(id);
					mCursor.close();
					tripdb.close();
					return;
				}
				
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							tripdb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							tripdb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				tripdb.erroTask(id);
				mCursor.close();
				tripdb.close();
			}
			
		}
		// The common exit for every action value, including ones that match no branch, releases
		// the trip cursor and adapter.
		mCursor.close();
		tripdb.close();
	}
	/**
	 * Sends one queued event change. It follows the same add/update/delete flow as the trip
	 * handler: the add sends title, start and end dates and privacy, and the reply's eventerid
	 * becomes the event's server id.
	 */
	private void uploadForEventer(long id,int action,long rowid,long sid){
		EventerDbAdapter eventerdb=new EventerDbAdapter(UpLoadService.this);
		eventerdb.open();
		
		// Looks up the local event row by _id. The result decides below whether an add or update
		// can proceed.
		Cursor mCursor=eventerdb.queryEvent(null,"_id='"+id+"'", null, null, null, null, null);
		// A vanished event finishes its add or update task with no request. A delete continues on
		// the sid from the queue row.
		if(mCursor==null||mCursor.getCount()==0){
			if(action!=3){
				uploaddb.finishTask(rowid);
				mCursor.close();
				eventerdb.close();
				return;
			}
		}else{
			mCursor.moveToFirst();
		}
		
		if(action==0){
			//添加事件
			try {
				// In this handler the rows are marked uploading first and the request is sent
				// second. A null reply then flips both marks to error.
				uploaddb.uploadingTask(rowid);
				eventerdb.upLoadingTask(id);
				KXmlParser parser=MyHttp.getResponse(Request.requestAddEventer(mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getString(mCursor.getColumnIndex("startdate")),
						mCursor.getString(mCursor.getColumnIndex("enddate")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					eventerdb.erroTask(id);
					mCursor.close();
					eventerdb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						long sidTemp=0;
						// Scans the root element's children for status, message and eventerid
						// until the root's closing tag is reached.
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("eventerid")) {
								// An empty eventerid text gives sidTemp 0. Text that is not a
								// number throws and is handled by the catch as an error.
								String temp=parser.nextText();
								if(temp!=null&&!temp.equals(""))
									sidTemp=Long.parseLong(temp);
								else
									sidTemp=0;
							}
							parser.next();
						} 
						// On status 1 the new server id is saved with updateSIDByRowID before both
						// rows are finished, so a later update or delete of this event can address
						// it.
						if(status==1){
							eventerdb.updateSIDByRowID(id, sidTemp);
							eventerdb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							// A status of 0 or -1 refreshes the login token. This task stays
							// marked uploading, and no request is repeated inside this call.
							loginbyNet();
						}else if(status==-2){
							// Status -2 ends both rows as finished while keeping the event's
							// existing sid.
							uploaddb.finishTask(rowid);
							eventerdb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				// Any exception marks both the queue row and the event row as errors. The stack
				// trace is only printed.
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				eventerdb.erroTask(id);
				mCursor.close();
				eventerdb.close();
			}
		}else if(action==3){
			//删除远程事件
			if(sid==0){
				// With no stored server id the remote side holds nothing to remove, so the delete
				// task is closed as finished without calling the server.
				uploaddb.finishTask(rowid);
				mCursor.close();
				eventerdb.close();
				return;
			}
			try {
				uploaddb.uploadingTask(rowid);
				// Sends the delete for the server id carried on the queue row. Only the upload row
				// is marked in this branch.
				KXmlParser parser=MyHttp.getResponse(Request.requestDeleteEventer(sid));
				if(parser==null){
					uploaddb.erroTask(rowid);
					mCursor.close();
					eventerdb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						// Status 1 and -2 both finish the delete task. Any other status leaves it
						// in the uploading state.
						if(status==1){
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				mCursor.close();
				eventerdb.close();
			}
		}else if(action==1){
			try {
				// Both rows are marked uploading before the update request is sent.
				uploaddb.uploadingTask(rowid);
				eventerdb.upLoadingTask(id);
				// The server id comes from the event row's sid column, which the add path filled
				// in on success.
				KXmlParser parser=MyHttp.getResponse(Request.requestUpdateEventer(mCursor.getLong(mCursor.getColumnIndex("sid")),
						mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getString(mCursor.getColumnIndex("startdate")),
						mCursor.getString(mCursor.getColumnIndex("enddate")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					eventerdb.erroTask(id);
					mCursor.close();
					eventerdb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						// Status 1 finishes the event row first and then the queue row. Status -2
						// finishes the same two rows in the opposite order.
						if(status==1){
							eventerdb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							eventerdb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				eventerdb.erroTask(id);
				mCursor.close();
				eventerdb.close();
			}
			
		}
		// Common exit that releases the event cursor and adapter for whichever action ran.
		mCursor.close();
		eventerdb.close();
	}
	
	/**
	 * Sends one queued photo change. An add uploads the image file's bytes with its activity's
	 * server id, creation date, coordinates and privacy. An update changes only the title and
	 * privacy, and a delete needs only the sid.
	 */
	private void uploadForPhoto(long id,int action,long rowid,long sid){
		Log.v(TAG, "photo is run");
		PhotoDbAdapter photoDb=new PhotoDbAdapter(UpLoadService.this);
		photoDb.open();
		// Looks up the photo row by _id. Its localurl and location columns drive the add below.
		Cursor mCursor=photoDb.queryPhoto(null,"_id='"+id+"'", null, null, null, null, null);
		if(mCursor==null||mCursor.getCount()==0){
			if(action!=3){
				uploaddb.finishTask(rowid);
				mCursor.close();
				photoDb.close();
				return;
			}
		}else{
			mCursor.moveToFirst();
		}
		
		if(action==0){
			// The activityid column holds a local activity row id, or -1 when the photo is not
			// tied to any activity.
			long activityid=mCursor.getLong(mCursor.getColumnIndex("activityid"));
			// Any value other than -1 is swapped for that activity's server sid. If the activity
			// row no longer exists, the task is finished without uploading the photo.
			if(activityid != -1){
				ActivityDbAdapter activityDbAdapter = new ActivityDbAdapter(UpLoadService.this);
				activityDbAdapter.open();
				// The activity is queried by its local _id. Only the sid column of the first match
				// is used.
				Cursor tCursor = activityDbAdapter.queryActivity(null, "_id='"+ activityid + "'", null, null, null, null, null);
				// A missing parent activity closes the photo task as finished. The photo row
				// itself is left without any state change.
				if(tCursor==null||tCursor.getCount()==0){
					uploaddb.finishTask(rowid);
					tCursor.close();
					activityDbAdapter.close();
					mCursor.close();
					photoDb.close();
					return;
				}
				tCursor.moveToFirst();
				// activityid now holds the activity's server id, which is the value the add
				// request sends. If the activity was never uploaded, this is whatever its sid
				// column holds.
				activityid = tCursor.getLong(tCursor.getColumnIndex("sid"));
				tCursor.close();
				activityDbAdapter.close();	
			}
			// location is expected to hold two parts separated by a comma. The request below
			// splits it at the first comma.
			String location=mCursor.getString(mCursor.getColumnIndex("location"));
			String localurl=mCursor.getString(mCursor.getColumnIndex("localurl"));
			
			// localurl is the path of the image on the device. A missing file marks both rows as
			// errors, and no request is made.
			File file=new File(localurl);
			Log.v(TAG, "image localurl::"+localurl);
			if(!file.exists()){
				uploaddb.erroTask(rowid);
				photoDb.erroTask(id);
				mCursor.close();
				photoDb.close();
				return;
			}else{
				try {
					uploaddb.uploadingTask(rowid);
					photoDb.upLoadingTask(id);
					// The whole file is read into memory before encoding. The stream is closed
					// before the request so the file is not held open during the upload.
					DataInputStream in=new DataInputStream(new FileInputStream(file));
					// The buffer is sized by available() and filled by readFully. readFully throws
					// if the stream ends before the buffer is full, and that exception goes to the
					// catch below.
					byte[] b=new byte[in.available()];
					in.readFully(b);
					in.close();
					
				    // The location is split at its first comma. For 31.2,121.5 the two arguments
				    // are 31.2 and 121.5. A location with no comma makes indexOf return -1,
				    // substring(0, -1) throws, and the catch marks the task as an error.
				    URL url=Request.requestAddPhoto(activityid,
							mCursor.getString(mCursor.getColumnIndex("createdate")), 
							location.substring(0, location.indexOf(",")), 
							location.substring(location.indexOf(",")+1, location.length()), 
							mCursor.getInt(mCursor.getColumnIndex("privacy")));
				    // The file bytes are turned into text by Tools.encode, and a newline is
				    // appended.
				    String d=Tools.encode(b)+"\n";
				    
					// The encoded image travels in the POST body as a data field, while the other
					// fields are part of the URL built above.
					String postInfo="&data="+d;
					// ImageHttp sends the URL plus the POST body. A null result means no usable
					// reply, and both rows are set to error.
					KXmlParser parser=ImageHttp.getResponse(url, postInfo);
					if(parser==null){
						uploaddb.erroTask(rowid);
						photoDb.erroTask(id);
						mCursor.close();
						photoDb.close();
						return;
					}
					while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
						if (parser.getEventType() == KXmlParser.START_TAG) {
							String endTag=parser.getName();
							int status=0;
							long sidTemp=0;
							while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
							{
								if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
									status=Integer.parseInt(parser.nextText());
									Log.v(TAG, "status=="+status);
								}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
									parser.nextText();
								}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("photoid")) {
									// The reply's photoid becomes sidTemp. An empty value leaves
									// it at 0.
									String temp=parser.nextText();
									if(temp!=null&&!temp.equals(""))
										sidTemp=Long.parseLong(temp);
									else
										sidTemp=0;
								}
								parser.next();
							} 
							// Status 1 records the photo's server id and finishes both rows.
							// Status 0 or -1 re-logs in, and -2 finishes without storing an id.
							if(status==1){
								photoDb.updateSIDByRowID(id, sidTemp);
								photoDb.finishTask(id);
								uploaddb.finishTask(rowid);
							}else if(status==0||status==-1){
								loginbyNet();
							}else if(status==-2){
								uploaddb.finishTask(rowid);
								photoDb.finishTask(id);
							}
						}
						parser.next();
					} 
				} catch (Exception e) {
					uploaddb.erroTask(rowid);
					photoDb.erroTask(id);
					mCursor.close();
					photoDb.close();
				}
			}
			

		}else if(action==3){
			// A photo delete with no stored server id finishes at once, since the server never
			// received it.
			if(sid==0){
				uploaddb.finishTask(rowid);
				mCursor.close();
				photoDb.close();
				return;
			}
			try {
				uploaddb.uploadingTask(rowid);
				// The delete uses the queue row's sid and updates only the upload row.
				KXmlParser parser=MyHttp.getResponse(Request.requestDeletePhoto(sid));
				if(parser==null){
					uploaddb.erroTask(rowid);
					mCursor.close();
					photoDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				mCursor.close();
				photoDb.close();
			}
			
		}else if(action==1){
			try {
				uploaddb.uploadingTask(rowid);
				photoDb.upLoadingTask(id);
				// A photo update sends only the sid, title and privacy columns of the local row.
				// The image itself is not sent again.
				KXmlParser parser=MyHttp.getResponse(Request.requestUpdatePhoto(mCursor.getLong(mCursor.getColumnIndex("sid")), 
							mCursor.getString(mCursor.getColumnIndex("title")), 
							mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					photoDb.erroTask(id);
					mCursor.close();
					photoDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						// Status 1 and -2 lead to the same two finish calls here; they differ only
						// in branch.
						if(status==1){
							uploaddb.finishTask(rowid);
							photoDb.finishTask(id);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							photoDb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				photoDb.erroTask(id);
				mCursor.close();
				photoDb.close();
			}
			
		}
		// Common exit releasing the photo cursor and adapter.
		mCursor.close();
		photoDb.close();
	}
	/**
	 * Sends one queued voice-note change. It mirrors the photo handler, except that a successful
	 * add also stores the URL the server returns for the audio.
	 */
	private void uploadForVoice(long id,int action,long rowid,long sid){
		VoiceDbAdapter voiceDb=new VoiceDbAdapter(UpLoadService.this);
		voiceDb.open();
		// Looks up the voice row by its local _id.
		Cursor mCursor=voiceDb.queryVoice(null,"_id='"+id+"'", null, null, null, null, null);
		if(mCursor==null||mCursor.getCount()==0){
			if(action!=3){
				uploaddb.finishTask(rowid);
				mCursor.close();
				voiceDb.close();
				return;
			}
		}else{
			mCursor.moveToFirst();
		}
		if(action==0){
			// As with photos, -1 means no parent activity. Any other value is a local activity id
			// that must be converted to the activity's server id.
			long activityid=mCursor.getLong(mCursor.getColumnIndex("activityid"));
			if(activityid != -1){
				ActivityDbAdapter activityDbAdapter = new ActivityDbAdapter(UpLoadService.this);
				activityDbAdapter.open();
				// Queries the parent activity by its local _id. A missing row finishes the voice
				// task unsent.
				Cursor tCursor = activityDbAdapter.queryActivity(null, "_id='"+activityid+"'", null, null, null, null, null);
				if(tCursor==null||tCursor.getCount()==0){
					uploaddb.finishTask(rowid);
					tCursor.close();
					activityDbAdapter.close();
					mCursor.close();
					voiceDb.close();
					return;
				}
				tCursor.moveToFirst();
				// activityid is replaced by the parent's server sid before the upload request is
				// built.
				activityid = tCursor.getLong(tCursor.getColumnIndex("sid"));
				tCursor.close();
				tCursor.close();
				activityDbAdapter.close();	
			}
				
			// The coordinates are split at the first comma further down. Without a comma the
			// substring call throws, and the task is marked as an error.
			String location=mCursor.getString(mCursor.getColumnIndex("location"));
			
			// The audio file path comes from localurl. If that file does not exist, both rows go
			// to the error state.
			File file=new File(mCursor.getString(mCursor.getColumnIndex("localurl")));
			if(!file.exists()){
				uploaddb.erroTask(rowid);
				voiceDb.erroTask(id);
				mCursor.close();
				voiceDb.close();
				return;
			}else{
				try {
					uploaddb.uploadingTask(rowid);
					voiceDb.upLoadingTask(id);
					// Reads the full audio file into a byte array and closes the stream before the
					// request is made.
					DataInputStream in=new DataInputStream(new FileInputStream(file));
					byte[] b=new byte[in.available()];
					in.readFully(b);
					in.close();
					
				    // The URL carries the parent activity's server id, creation date, the two
				    // location parts and privacy. The audio bytes go separately in the body.
				    URL url=Request.requestAddVoice(activityid,
							mCursor.getString(mCursor.getColumnIndex("createdate")), 
							location.substring(0, location.indexOf(",")), 
							location.substring(location.indexOf(",")+1, location.length()), 
							mCursor.getInt(mCursor.getColumnIndex("privacy")));
				    // Encodes the audio bytes through Tools.encode and appends a newline, the same
				    // as the photo path does.
				    String d=Tools.encode(b)+"\n";
				    
					String postInfo="&data="+d;
					// Posts the encoded audio through ImageHttp. A null reply marks both rows as
					// errors.
					KXmlParser parser=ImageHttp.getResponse(url, postInfo);
					if(parser==null){
						uploaddb.erroTask(rowid);
						voiceDb.erroTask(id);
						mCursor.close();
						voiceDb.close();
						return;
					}
					while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
						if (parser.getEventType() == KXmlParser.START_TAG) {
							String endTag=parser.getName();
							int status=0;
							long sidTemp=0;
							// voiceurl stays null unless the reply contains a voiceurl element, in
							// which case that null is what gets stored on success.
							String voiceurl=null;
							while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
							{
								if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
									status=Integer.parseInt(parser.nextText());
									Log.v(TAG, "status=="+status);
								}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
									parser.nextText();
								}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("voiceid")) {
									String temp=parser.nextText();
									if(temp!=null&&!temp.equals(""))
										sidTemp=Long.parseLong(temp);
									else
										sidTemp=0;
								}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("voiceurl")) {
									// The server-assigned location of the uploaded audio is
									// captured here and saved only when status is 1.
									voiceurl=parser.nextText();
								}
								parser.next();
							} 
							// On success three updates run in order: the server id, then the
							// server URL, then the finished marks on the voice row and the queue
							// row.
							if(status==1){
								voiceDb.updateSIDByRowID(id, sidTemp);
								voiceDb.updateVoiceURlByRowID(id, voiceurl);
								voiceDb.finishTask(id);
								uploaddb.finishTask(rowid);
							}else if(status==0||status==-1){
								loginbyNet();
							}else if(status==-2){
								uploaddb.finishTask(rowid);
								voiceDb.finishTask(id);
							}
						}
						parser.next();
					} 
					
				} catch (Exception e) {
					uploaddb.erroTask(rowid);
					voiceDb.erroTask(id);
					mCursor.close();
					voiceDb.close();
				}
			}
			
		}else if(action==3){
			// No server id means nothing to delete remotely, so the task is closed as finished
			// without a request.
			if(sid==0){
				uploaddb.finishTask(rowid);
				mCursor.close();
				voiceDb.close();
				return;
			}
			try {
				uploaddb.uploadingTask(rowid);
				// The delete request uses the queue row's sid. Only the upload row's state is
				// changed in this branch.
				KXmlParser parser=MyHttp.getResponse(Request.requestDeleteVoice(sid));
				if(parser==null){
					uploaddb.erroTask(rowid);
					mCursor.close();
					voiceDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				mCursor.close();
				voiceDb.close();
			}
			
		}else if(action==1){
			try {
				uploaddb.uploadingTask(rowid);
				voiceDb.upLoadingTask(id);
				// A voice update sends the server id, title and privacy from the local row. The
				// audio file is not re-sent.
				KXmlParser parser=MyHttp.getResponse(Request.requestUpdateVoice(mCursor.getLong(mCursor.getColumnIndex("sid")), 
							mCursor.getString(mCursor.getColumnIndex("title")), 
							mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					voiceDb.erroTask(id);
					mCursor.close();
					voiceDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						// Status 1 and -2 both finish the upload row and the voice row.
						if(status==1){
							uploaddb.finishTask(rowid);
							voiceDb.finishTask(id);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							voiceDb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				voiceDb.erroTask(id);
				mCursor.close();
				voiceDb.close();
			}

		}
		mCursor.close();
		voiceDb.close();
	}
	/**
	 * Sends one queued blog change. An add and an update send the title, content and privacy, with
	 * an add also sending the parent activity's server id; a delete sends only the sid.
	 */
	private void uploadForBlog(long id,int action,long rowid,long sid){
		Log.v(TAG, "uploadForBlog");
		BlogDbAdapter blogdb=new BlogDbAdapter(UpLoadService.this);
		blogdb.open();
		// Fetches the blog row by its local _id.
		Cursor mCursor=blogdb.queryBlog(null, "_id='"+id+"'", null, null, null, null, null);
		if(mCursor==null||mCursor.getCount()==0){
			if(action!=3){
				uploaddb.finishTask(rowid);
				mCursor.close();
				blogdb.close();
				return;
			}
		}else{
			mCursor.moveToFirst();
		}
		// Before adding, a blog tied to an activity (activityid other than -1) needs that
		// activity's server id. If the activity row is missing, the blog task is finished unsent.
		if(action==0){
			//添加blog
			long activityid=mCursor.getLong(mCursor.getColumnIndex("activityid"));
			if(activityid != -1){
				ActivityDbAdapter activityDbAdapter = new ActivityDbAdapter(UpLoadService.this);
				activityDbAdapter.open();
				// Looks up the parent activity by local _id so its sid can replace the local id.
				Cursor tCursor = activityDbAdapter.queryActivity(null, "_id='"+activityid+"'", null, null, null, null, null);
				if(tCursor==null||tCursor.getCount()==0){
					uploaddb.finishTask(rowid);
					tCursor.close();
					activityDbAdapter.close();
					mCursor.close();
					blogdb.close();
					return;
				}
				tCursor.moveToFirst();
				// From here on, activityid is the server-side id that the add request sends.
				activityid = tCursor.getLong(tCursor.getColumnIndex("sid"));
				tCursor.close();
				tCursor.close();
				activityDbAdapter.close();	
			}
				
			// Both rows are marked uploading before the request. A null reply resets both to
			// error.
			try {
				uploaddb.uploadingTask(rowid);
				blogdb.upLoadingTask(id);
				// requestAddBolg is called under that exact name, with the activity's server id,
				// title, content and privacy read from the blog row.
				KXmlParser parser=MyHttp.getResponse(Request.requestAddBolg(activityid,
						mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getString(mCursor.getColumnIndex("content")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					blogdb.erroTask(id);
					mCursor.close();
					blogdb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						long sidTemp=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("blogid")) {
								// The blogid text from the reply becomes the blog's server id. An
								// empty text yields 0.
								String temp=parser.nextText();
								if(temp!=null&&!temp.equals(""))
									sidTemp=Long.parseLong(temp);
								else
									sidTemp=0;
							}
							parser.next();
						} 
						// Status 1 stores the server id and finishes both rows. Status 0 or -1
						// re-logs in, and -2 finishes without an id.
						if(status==1){
							blogdb.updateSIDByRowID(id, sidTemp);
							blogdb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							blogdb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				blogdb.erroTask(id);
				mCursor.close();
				blogdb.close();
			}
		}else if(action==3){
			// A blog that never received a server id needs no remote delete. The task is finished
			// straight away.
			if(sid==0){
				uploaddb.finishTask(rowid);
				mCursor.close();
				blogdb.close();
				return;
			}
			try {
				uploaddb.uploadingTask(rowid);
				// The delete targets the sid carried on the queue row and updates only the upload
				// row's state.
				KXmlParser parser=MyHttp.getResponse(Request.requestDeleteBlog(sid));
				if(parser==null){
					uploaddb.erroTask(rowid);
					mCursor.close();
					blogdb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				mCursor.close();
				blogdb.close();
			}

		}else if(action==1){
			try {
				uploaddb.uploadingTask(rowid);
				blogdb.upLoadingTask(id);
				// The update addresses the blog by the sid column of its local row and sends the
				// current title, content and privacy.
				KXmlParser parser=MyHttp.getResponse(Request.requestUpdateBlog(mCursor.getLong(mCursor.getColumnIndex("sid")),
						mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getString(mCursor.getColumnIndex("content")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					blogdb.erroTask(id);
					mCursor.close();
					blogdb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							blogdb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							blogdb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				blogdb.erroTask(id);
				mCursor.close();
				blogdb.close();
			}

		}
		// Common exit releasing the blog cursor and adapter.
		mCursor.close();
		blogdb.close();
	}
	/**
	 * Sends one queued activity change. An add must also send the server id of the parent trip or
	 * event the activity belongs to.
	 */
	private void uploadForActivity(long id,int action,long rowid,long sid){
		ActivityDbAdapter activityDbAdapter=new ActivityDbAdapter(UpLoadService.this);
		activityDbAdapter.open();
		
		// Looks up the activity row by its local _id.
		Cursor mCursor=activityDbAdapter.queryActivity(null, "_id='"+id+"'", null, null, null, null, null);
		// A missing activity row finishes add and update tasks unsent. A delete proceeds using the
		// queue row's sid.
		if(mCursor==null||mCursor.getCount()==0){
			if(action!=3){
				uploaddb.finishTask(rowid);
				mCursor.close();
				activityDbAdapter.close();
				return;
			}
		}else{
			mCursor.moveToFirst();
		}
		if(action==0){
			//添加活动
			int type=mCursor.getInt(mCursor.getColumnIndex("belongto"));
			// belongto chooses the parent table and pid holds the parent's local row id. pid
			// starts at 0 and stays 0 when belongto is neither 0 nor 1.
			long prowid=mCursor.getLong(mCursor.getColumnIndex("pid"));
			long pid=0;
			
			// belongto 0 means the parent is a trip and 1 means an event. Each parent's local row
			// id is translated to its server id through that table's adapter.
			if(type==0){
				TripDbAdapter tripdb=new TripDbAdapter(UpLoadService.this);
				tripdb.open();
				// If the parent trip has not been uploaded yet, the value returned here is
				// whatever its sid column holds.
				pid=tripdb.getTripSidByRowID(prowid);
				tripdb.close();
			}else if(type==1){
				EventerDbAdapter eventerdb=new EventerDbAdapter(UpLoadService.this);
				eventerdb.open();
				// The same translation is done for an event parent, through the event adapter.
				pid=eventerdb.getSIDByRowID(prowid);
				eventerdb.close();
			}
			// The location is passed as a single string here. Unlike photos and voices, it is not
			// split at a comma.
			String location=mCursor.getString(mCursor.getColumnIndex("location"));
			try {
				uploaddb.uploadingTask(rowid);
				activityDbAdapter.upLoadingTask(id);
				// belongto is read again from the cursor and sent with the parent's server id, so
				// the server knows which kind of parent pid refers to.
				KXmlParser parser=MyHttp.getResponse(Request.requestAddActivity(mCursor.getInt(mCursor.getColumnIndex("belongto")),
						pid, 
						mCursor.getString(mCursor.getColumnIndex("title")),
						location,
						mCursor.getString(mCursor.getColumnIndex("startdate")),
						mCursor.getString(mCursor.getColumnIndex("enddate")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				
				if(parser==null){
					uploaddb.erroTask(rowid);
					activityDbAdapter.erroTask(id);
					mCursor.close();
					activityDbAdapter.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						long sidTemp=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("activityid")) {
								// The activityid text in the reply becomes this activity's server
								// id. Photo, voice and blog uploads later look that id up.
								String temp=parser.nextText();
								if(temp!=null&&!temp.equals(""))
									sidTemp=Long.parseLong(temp);
								else
									sidTemp=0;
							}
							parser.next();
						} 
						// Storing the sid on success is what lets child photos, voices and blogs
						// resolve their parent when they are uploaded.
						if(status==1){
							activityDbAdapter.updateSidByRowID(id, sidTemp);
							activityDbAdapter.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							activityDbAdapter.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				activityDbAdapter.erroTask(id);
				mCursor.close();
				activityDbAdapter.close();
			}
		}else if(action==3){
			//删除活动
			if(sid==0){
				// An activity that never got a server id is closed as finished without a delete
				// request.
				uploaddb.finishTask(rowid);
				mCursor.close();
				activityDbAdapter.close();
				return;
			}
			try {
				uploaddb.uploadingTask(rowid);
				// Deletes by the queue row's sid. Only the upload row is marked in this branch.
				KXmlParser parser=MyHttp.getResponse(Request.requestDeleteActivity(sid));
				if(parser==null){
					uploaddb.erroTask(rowid);
					mCursor.close();
					activityDbAdapter.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				mCursor.close();
				activityDbAdapter.close();
			}
		}else if(action==1){
			//更新活动
			String location=mCursor.getString(mCursor.getColumnIndex("location"));
				
			// The update reads location from the row and sends it whole, together with title,
			// dates and privacy.
			try {
				uploaddb.uploadingTask(rowid);
				activityDbAdapter.upLoadingTask(id);
				// The server id is taken from the activity row's sid column, not from the sid
				// parameter.
				KXmlParser parser=MyHttp.getResponse(Request.requestUpdateActivity(mCursor.getLong(mCursor.getColumnIndex("sid")), 
						mCursor.getString(mCursor.getColumnIndex("title")), 
						location,
						mCursor.getString(mCursor.getColumnIndex("startdate")), 
						mCursor.getString(mCursor.getColumnIndex("enddate")), 
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					activityDbAdapter.erroTask(id);
					mCursor.close();
					activityDbAdapter.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							activityDbAdapter.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							activityDbAdapter.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				activityDbAdapter.erroTask(id);
				mCursor.close();
				activityDbAdapter.close();
			}
		}
		mCursor.close();
		activityDbAdapter.close();
	}
	/**
	 * Sends one queued car record. An add attaches it to the parent trip's server id, and updates
	 * and deletes address it by its own server id.
	 */
	private void uploadForCar(long id,int action,long rowid,long sid){
		CarDbAdapter carDb=new CarDbAdapter(UpLoadService.this);
		carDb.open();
		
		// Looks up the car row by its local _id.
		Cursor mCursor=carDb.queryCar(null, "_id='"+id+"'", null, null, null, null, null);
		if(mCursor==null||mCursor.getCount()==0){
			if(action!=3){
				uploaddb.finishTask(rowid);
				mCursor.close();
				carDb.close();
				return;
			}
		}else{
			mCursor.moveToFirst();
		}
		if(action==0){
			//添加车信息
			long tripRowID=mCursor.getLong(mCursor.getColumnIndex("tripid"));
			// The car's tripid column holds the parent trip's local row id. It is converted to the
			// trip's server id before the add request.
			TripDbAdapter tripdb=new TripDbAdapter(UpLoadService.this);
			tripdb.open();
			long tripid=tripdb.getTripSidByRowID(tripRowID);
			tripdb.close();
			
			try {
				uploaddb.uploadingTask(rowid);
				carDb.upLoadingTask(id);
				// The add sends only the parent trip's server id, the title and the privacy value.
				KXmlParser parser=MyHttp.getResponse(Request.requestAddCar(tripid,
						mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
					
				if(parser==null){
					uploaddb.erroTask(rowid);
					carDb.erroTask(id);
					mCursor.close();
					carDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						long sidTemp=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("carid")) {
								// carid in the reply becomes the car row's server id. An empty
								// text gives 0.
								String temp=parser.nextText();
								if(temp!=null&&!temp.equals(""))
									sidTemp=Long.parseLong(temp);
								else
									sidTemp=0;
							}
							parser.next();
						} 
						// On status 1 the car's sid is stored first and then both rows are
						// finished. Status -2 finishes them without storing any id.
						if(status==1){
							carDb.updateSIDByRowID(id, sidTemp);
							carDb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							carDb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				carDb.erroTask(id);
				mCursor.close();
				carDb.close();
			}
		}else if(action==3){
			//删除车信息
			if(sid==0){
				// No server id means the car was never created remotely, so the delete task
				// finishes without a request.
				uploaddb.finishTask(rowid);
				mCursor.close();
				carDb.close();
				return;
			}
			try {
				uploaddb.uploadingTask(rowid);
				// The delete uses the queue row's sid, and only the upload row's state changes.
				KXmlParser parser=MyHttp.getResponse(Request.requestDeleteCar(sid));
				if(parser==null){
					uploaddb.erroTask(rowid);
					mCursor.close();
					carDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				mCursor.close();
				carDb.close();
			}
		}else if(action==1){
			//更新车信息
			try {
				uploaddb.uploadingTask(rowid);
				carDb.upLoadingTask(id);
				// The update sends the car row's stored sid with its current title and privacy.
				KXmlParser parser=MyHttp.getResponse(Request.requestUpdateCar(mCursor.getLong(mCursor.getColumnIndex("sid")),
						mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					carDb.erroTask(id);
					mCursor.close();
					carDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							carDb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							carDb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				carDb.erroTask(id);
				mCursor.close();
				carDb.close();
			}

		}
		// Common exit releasing the car cursor and adapter.
		mCursor.close();
		carDb.close();
	}
	/**
	 * Sends one queued flight record. Add and update send the airline, route, dates, privacy and a
	 * one-letter cabin code, with an add also sending the parent trip's server id.
	 */
	private void uploadForFlight(long id,int action,long rowid,long sid){
		FlightDbAdapter flightDb=new FlightDbAdapter(UpLoadService.this);
		flightDb.open();
		
		// Looks up the flight row by its local _id.
		Cursor mCursor=flightDb.queryFlight(null, "_id='"+id+"'", null, null, null, null, null);
		if(mCursor==null||mCursor.getCount()==0){
			if(action!=3){
				uploaddb.finishTask(rowid);
				mCursor.close();
				flightDb.close();
				return;
			}
		}else{
			mCursor.moveToFirst();
		}
		
		if(action==0){
			//添加航班信息
			long tripRowID=mCursor.getLong(mCursor.getColumnIndex("tripid"));
			TripDbAdapter tripdb=new TripDbAdapter(UpLoadService.this);
			tripdb.open();
			// Converts the flight's local parent trip id into that trip's server id for the add
			// request.
			long tripid=tripdb.getTripSidByRowID(tripRowID);
			tripdb.close();
			
			try {
				uploaddb.uploadingTask(rowid);
				flightDb.upLoadingTask(id);
				// The cabin code is taken from the CabinType string array at the index stored in
				// cabintype, cut to its first character and lowercased; an entry starting with F
				// would be sent as f. An index outside the array throws, and the task ends in the
				// error state.
				KXmlParser parser=MyHttp.getResponse(Request.requestAddFlight(tripid,
						mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getString(mCursor.getColumnIndex("airlinename")),
						mCursor.getString(mCursor.getColumnIndex("departure")),
						mCursor.getString(mCursor.getColumnIndex("finaldestination")),
						mCursor.getString(mCursor.getColumnIndex("departuredate")),
						mCursor.getString(mCursor.getColumnIndex("returndate")),
						mCursor.getInt(mCursor.getColumnIndex("privacy")),
						(this.getResources().getStringArray(R.array.CabinType))[mCursor.getInt(mCursor.getColumnIndex("cabintype"))].substring(0, 1).toLowerCase()));
				if(parser==null){
					uploaddb.erroTask(rowid);
					flightDb.erroTask(id);
					mCursor.close();
					flightDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						long sidTemp=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("flightid")) {
								// flightid in the reply becomes this flight's server id. An empty
								// text leaves 0.
								String temp=parser.nextText();
								if(temp!=null&&!temp.equals(""))
									sidTemp=Long.parseLong(temp);
								else
									sidTemp=0;
							}
							parser.next();
						} 
						// Status 1 saves the server id and finishes both rows. Status 0 or -1
						// re-logs in, and -2 finishes without an id.
						if(status==1){
							flightDb.updateSIDByRowID(id, sidTemp);
							flightDb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							flightDb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				flightDb.erroTask(id);
				mCursor.close();
				flightDb.close();
			}
		}else if(action==3){
			//删除航班信息
			if(sid==0){
				// A flight with no server id is closed as finished without any delete request.
				uploaddb.finishTask(rowid);
				mCursor.close();
				flightDb.close();
				return;
			}
			try {
				uploaddb.uploadingTask(rowid);
				// Deletes by the queue row's sid and changes only the upload row's state.
				KXmlParser parser=MyHttp.getResponse(Request.requestDeleteFlight(sid));
				if(parser==null){
					uploaddb.erroTask(rowid);
					mCursor.close();
					flightDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				mCursor.close();
				flightDb.close();
			}
		}else if(action==1){
			//更新航班信息
			try {
				uploaddb.uploadingTask(rowid);
				flightDb.upLoadingTask(id);
				// The update uses the flight row's sid column and derives the cabin code from the
				// string array in the same way as the add.
				KXmlParser parser=MyHttp.getResponse(Request.requestUpdateFlight(mCursor.getLong(mCursor.getColumnIndex("sid")),
						mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getString(mCursor.getColumnIndex("airlinename")),
						mCursor.getString(mCursor.getColumnIndex("departure")),
						mCursor.getString(mCursor.getColumnIndex("finaldestination")),
						mCursor.getString(mCursor.getColumnIndex("departuredate")),
						mCursor.getString(mCursor.getColumnIndex("returndate")),
						mCursor.getInt(mCursor.getColumnIndex("privacy")),
						(this.getResources().getStringArray(R.array.CabinType))[mCursor.getInt(mCursor.getColumnIndex("cabintype"))].substring(0, 1).toLowerCase()));
				if(parser==null){
					uploaddb.erroTask(rowid);
					flightDb.erroTask(id);
					mCursor.close();
					flightDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							flightDb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							flightDb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				flightDb.erroTask(id);
				mCursor.close();
				flightDb.close();
			}
		}
		// Common exit releasing the flight cursor and adapter.
		mCursor.close();
		flightDb.close();
	}
	/**
	 * Sends one queued hotel record. Add and update send the name, address, check-in and check-out
	 * dates and privacy, with an add also sending the parent trip's server id.
	 */
	private void uploadForHotal(long id,int action,long rowid,long sid){
		HotalDbAdapter hoteldb=new HotalDbAdapter(UpLoadService.this);
		hoteldb.open();
		
		// Looks up the hotel row by its local _id using the queryHotal adapter method.
		Cursor mCursor=hoteldb.queryHotal(null, "_id='"+id+"'", null, null, null, null, null);
		if(mCursor==null||mCursor.getCount()==0){
			if(action!=3){
				uploaddb.finishTask(rowid);
				mCursor.close();
				hoteldb.close();
				return;
			}
		}else{
			mCursor.moveToFirst();
		}
		
		if(action==0){
			//添加酒店信息
			long tripRowID=mCursor.getLong(mCursor.getColumnIndex("tripid"));
			TripDbAdapter tripdb=new TripDbAdapter(UpLoadService.this);
			tripdb.open();
			// The hotel's tripid column is a local trip row id. It is replaced by that trip's
			// server id before adding.
			long tripid=tripdb.getTripSidByRowID(tripRowID);
			tripdb.close();
			try {
				uploaddb.uploadingTask(rowid);
				hoteldb.upLoadingTask(id);
				// The add request carries the parent trip's server id together with the hotel's
				// name, address, dates and privacy.
				KXmlParser parser=MyHttp.getResponse(Request.requestAddHotel(tripid, 
						mCursor.getString(mCursor.getColumnIndex("name")), 
						mCursor.getString(mCursor.getColumnIndex("address")),
						mCursor.getString(mCursor.getColumnIndex("checkindate")),
						mCursor.getString(mCursor.getColumnIndex("checkoutdate")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
					
				if(parser==null){
					uploaddb.erroTask(rowid);
					hoteldb.erroTask(id);
					mCursor.close();
					hoteldb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						long sidTemp=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("hotelid")) {
								// The reply's hotelid text becomes the hotel's server id. An empty
								// text gives 0.
								String temp=parser.nextText();
								if(temp!=null&&!temp.equals(""))
									sidTemp=Long.parseLong(temp);
								else
									sidTemp=0;
							}
							parser.next();
						} 
						if(status==1){
							// Status 1 stores the server id on the hotel row before both rows are
							// finished.
							hoteldb.updateSIDByRowID(id, sidTemp);
							hoteldb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							hoteldb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				hoteldb.erroTask(id);
				mCursor.close();
				hoteldb.close();
			}
		}else if(action==3){
			//删除酒店信息
			if(sid==0){
				// Without a stored server id the hotel exists only locally, so the delete task
				// finishes unsent.
				uploaddb.finishTask(rowid);
				mCursor.close();
				hoteldb.close();
				return;
			}
			try {
				uploaddb.uploadingTask(rowid);
				// Deletes by the sid carried on the queue row. Only the upload row is updated in
				// this branch.
				KXmlParser parser=MyHttp.getResponse(Request.requestDeleteHotel(sid));
				if(parser==null){
					uploaddb.erroTask(rowid);
					mCursor.close();
					hoteldb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				mCursor.close();
				hoteldb.close();
			}
		}else if(action==1){
			//更新酒店信息
			try {
				uploaddb.uploadingTask(rowid);
				hoteldb.upLoadingTask(id);
				// The update addresses the hotel by its stored sid and resends the name, address,
				// dates and privacy.
				KXmlParser parser=MyHttp.getResponse(Request.requestUpdateHotel(mCursor.getLong(mCursor.getColumnIndex("sid")), 
						mCursor.getString(mCursor.getColumnIndex("name")), 
						mCursor.getString(mCursor.getColumnIndex("address")),
						mCursor.getString(mCursor.getColumnIndex("checkindate")),
						mCursor.getString(mCursor.getColumnIndex("checkoutdate")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					hoteldb.erroTask(id);
					mCursor.close();
					hoteldb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							hoteldb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							hoteldb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				hoteldb.erroTask(id);
				mCursor.close();
				hoteldb.close();
			}
		}
		// Common exit releasing the hotel cursor and adapter.
		mCursor.close();
		hoteldb.close();
	}
	/**
	 * Sends one queued insurance record. Each request carries only the title and privacy, plus the
	 * parent trip's server id for an add or the record's own server id for an update or delete.
	 */
	private void uploadForInsurance(long id,int action,long rowid,long sid){
		InsuranceDbAdapter insuranceDb=new InsuranceDbAdapter(UpLoadService.this);
		insuranceDb.open();
		
		// Looks up the insurance row by its local _id.
		Cursor mCursor=insuranceDb.queryInsurance(null, "_id='"+id+"'", null, null, null, null, null);
		if(mCursor==null||mCursor.getCount()==0){
			if(action!=3){
				uploaddb.finishTask(rowid);
				mCursor.close();
				insuranceDb.close();
				return;
			}
		}else{
			mCursor.moveToFirst();
		}
		
		if(action==0){
			//添加保险信息
			long tripRowID=mCursor.getLong(mCursor.getColumnIndex("tripid"));
			TripDbAdapter tripdb=new TripDbAdapter(UpLoadService.this);
			tripdb.open();
			// Maps the local parent trip id to that trip's server id before the add request.
			long tripid=tripdb.getTripSidByRowID(tripRowID);
			tripdb.close();
			try {
				uploaddb.uploadingTask(rowid);
				insuranceDb.upLoadingTask(id);
				// The add sends the parent trip's server id, the title and the privacy value.
				KXmlParser parser=MyHttp.getResponse(Request.requestAddInsurance(tripid,
						mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					insuranceDb.erroTask(id);
					mCursor.close();
					insuranceDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						long sidTemp=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("insuranceid")) {
								// insuranceid in the reply becomes this record's server id. An
								// empty text gives 0.
								String temp=parser.nextText();
								if(temp!=null&&!temp.equals(""))
									sidTemp=Long.parseLong(temp);
								else
									sidTemp=0;
							}
							parser.next();
						} 
						if(status==1){
							// Status 1 stores the server id and finishes both rows. Status -2
							// finishes them without storing one.
							insuranceDb.updateSIDByRowID(id, sidTemp);
							insuranceDb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							insuranceDb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				insuranceDb.erroTask(id);
				mCursor.close();
				insuranceDb.close();
			}
			
		}else if(action==3){
			//删除保险信息
			if(sid==0){
				// A record that never got a server id is finished without a remote delete.
				uploaddb.finishTask(rowid);
				mCursor.close();
				insuranceDb.close();
				return;
			}
			try {
				uploaddb.uploadingTask(rowid);
				// Deletes by the queue row's sid. Only the upload row's state is changed.
				KXmlParser parser = MyHttp.getResponse(Request.requestDeleteInsurance(sid));
				if(parser==null){
					uploaddb.erroTask(rowid);
					mCursor.close();
					insuranceDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				mCursor.close();
				insuranceDb.close();
			}
		}else if(action==1){
			//更新保险信息
			try {
				uploaddb.uploadingTask(rowid);
				insuranceDb.upLoadingTask(id);
				// The update sends the insurance row's stored sid with its current title and
				// privacy.
				KXmlParser parser=MyHttp.getResponse(Request.requestUpdateInsurance(mCursor.getLong(mCursor.getColumnIndex("sid")),
						mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					insuranceDb.erroTask(id);
					mCursor.close();
					insuranceDb.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							insuranceDb.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							insuranceDb.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				insuranceDb.erroTask(id);
				mCursor.close();
				insuranceDb.close();
			}
		}
		mCursor.close();
		insuranceDb.close();
	}
	private void uploadForTodo(long id,int action,long rowid,long sid){
		Log.v(TAG, "uploadForTodo rowid=" + id + " action=" + action + " uploadid=" + rowid + " sid=" + sid);
		TodoDbAdapter todoDbAdapter=new TodoDbAdapter(UpLoadService.this);
		todoDbAdapter.open();
		
		Cursor mCursor=todoDbAdapter.queryTodo(null, "_id='"+id+"'", null, null, null, null, null);
		if(mCursor==null||mCursor.getCount()==0){
			if(action!=3){
				uploaddb.finishTask(rowid);
				mCursor.close();
				todoDbAdapter.close();
				return;
			}
		}else{
			mCursor.moveToFirst();
		}
		
		if(action==0){
			//添加todo任务
			long tripRowID=mCursor.getLong(mCursor.getColumnIndex("tripid"));
			TripDbAdapter tripdb=new TripDbAdapter(UpLoadService.this);
			tripdb.open();
			long tripid=tripdb.getTripSidByRowID(tripRowID);
			tripdb.close();
			try {
				uploaddb.uploadingTask(rowid);
				todoDbAdapter.upLoadingTask(id);
				// The add sends the parent trip's server id, the title and the privacy value.
				KXmlParser parser=MyHttp.getResponse(Request.requestAddTodo(tripid,
						mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					todoDbAdapter.erroTask(id);
					mCursor.close();
					todoDbAdapter.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						long sidTemp=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("todoid")) {
								String temp=parser.nextText();
								if(temp!=null&&!temp.equals(""))
									sidTemp=Long.parseLong(temp);
								else
									sidTemp=0;
							}
							parser.next();
						} 
						if(status==1){
							todoDbAdapter.updateSIDByRowID(id, sidTemp);
							todoDbAdapter.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							todoDbAdapter.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				todoDbAdapter.erroTask(id);
				mCursor.close();
				todoDbAdapter.close();
			}

		}else if(action==3){
			//删除todo任务
			if(sid==0){
				uploaddb.finishTask(rowid);
				mCursor.close();
				todoDbAdapter.close();
				return;
			}
			try {
				uploaddb.uploadingTask(rowid);
				// Deletes by the queue row's sid and changes only the upload row's state.
				KXmlParser parser=MyHttp.getResponse(Request.requestDeleteTodo(sid));
				if(parser==null){
					uploaddb.erroTask(rowid);
					mCursor.close();
					todoDbAdapter.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				mCursor.close();
				todoDbAdapter.close();
			}

		}else if(action==1){
			//更新todo任务
			try {
				uploaddb.uploadingTask(rowid);
				todoDbAdapter.upLoadingTask(id);
				KXmlParser parser=MyHttp.getResponse(Request.requestUpdateTodo(mCursor.getLong(mCursor.getColumnIndex("sid")),
						mCursor.getString(mCursor.getColumnIndex("title")),
						mCursor.getInt(mCursor.getColumnIndex("privacy"))));
				if(parser==null){
					uploaddb.erroTask(rowid);
					todoDbAdapter.erroTask(id);
					mCursor.close();
					todoDbAdapter.close();
					return;
				}
				while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
					if (parser.getEventType() == KXmlParser.START_TAG) {
						String endTag=parser.getName();
						int status=0;
						while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag))
						{
							if (parser.getEventType() == KXmlParser.START_TAG &&parser.getName().equals("status")) {
								status=Integer.parseInt(parser.nextText());
								Log.v(TAG, "status=="+status);
							}else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
								parser.nextText();
							}
							parser.next();
						} 
						if(status==1){
							todoDbAdapter.finishTask(id);
							uploaddb.finishTask(rowid);
						}else if(status==0||status==-1){
							loginbyNet();
						}else if(status==-2){
							uploaddb.finishTask(rowid);
							todoDbAdapter.finishTask(id);
						}
					}
					parser.next();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				uploaddb.erroTask(rowid);
				todoDbAdapter.erroTask(id);
				mCursor.close();
				todoDbAdapter.close();
			}

		}
		mCursor.close();
		todoDbAdapter.close();
	}
	/**
	 * Logs in again with the user name and password kept in Data, so later requests carry a fresh
	 * token. The handlers call it when a reply has status 0 or -1. It does not retry the task that
	 * triggered it; that happens on a later pass.
	 */
	private void loginbyNet(){
		try {
			// Both credentials are read from Data at call time, so a change of user between passes
			// is picked up here.
			KXmlParser parser=MyHttp.getResponse(Request.requestLogin(Data.nowLoginUserName, Data.nowLoginUserPassword));
			// A null parser means no usable reply. The old token and ad flag are kept, and the
			// call returns quietly.
			if(parser==null){
				return;
	 		}
			// Each START_TAG met at this level, in practice the reply's root element, is handed to
			// dealLoginResponse. That method reads its children up to the matching end tag.
			while (parser.getEventType()!= KXmlParser.END_DOCUMENT) {
				if (parser.getEventType() == KXmlParser.START_TAG) {
					dealLoginResponse(parser, parser.getName());
				}
				parser.next();
			} 
		} catch (Exception e) {
			// Any parse or network failure is only printed. The caller carries on, and the Data
			// fields keep their previous values.
			e.printStackTrace();
		}
		
	}
	/**
	 * Reads one element of the login reply, from its start tag to the end tag named endTag. It
	 * writes token and adshow into Data as they are found. The status value is logged but not
	 * acted on.
	 */
	private void dealLoginResponse(KXmlParser parser,String endTag)throws XmlPullParserException, IOException {
		// Stops at the END_TAG whose name equals endTag. nextText leaves the parser on the end tag
		// of the child it read, so the next() at the bottom steps past that child.
		while(parser.getEventType()!=KXmlParser.END_TAG||!parser.getName().equals(endTag)){
			if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("status")) {
				// A non-numeric status makes parseInt throw. The exception propagates to
				// loginbyNet's catch, so any token or adshow element after it in the reply is
				// never read.
				int status=Integer.parseInt(parser.nextText());
				Log.v(TAG, "status=="+status);
			} else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("message")) {
				parser.nextText();
			} else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("token")) {
				// The token replaces the one in Data as soon as it is read, even if the status
				// turns out to be a failure value.
				Data.nowLoginUserToken=parser.nextText();
				Log.v(TAG, "token received");
			} else if (parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("adshow")) {
				// adshow is stored as a boolean: any non-zero number sets Data.adShow to true and
				// 0 sets it to false, so 2 gives true. A non-numeric value throws and leaves the
				// flag unchanged.
				Data.adShow=Integer.parseInt(parser.nextText())!=0;
			} 
			parser.next();
		}
		
	}
}

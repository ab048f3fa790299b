/*
 * Receives the voice engine's callbacks and passes the room-related ones to the script side. Join,
 * quit, both member-voice, status and role events each become a JSON object whose "fun" key names
 * the event. That object is built inside a Runnable queued with the activity's runOnGLThread and
 * sent through AppInterface.jsonCallback under "call_gvoice_call_back". The message-key and
 * OnEvent callbacks only build a log line, and the remaining speech, file and translation
 * callbacks at most log their own name. Events are forwarded through the AppInterface handed to
 * the constructor, so only the one-argument constructor gives an instance that can handle them.
 */
package org.cocos2dx.gvoice;

import android.util.Log;

import com.gcloudsdk.gcloud.voice.IGCloudVoiceNotify;

import org.cocos2dx.lua.AppInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GVoiceNotify implements IGCloudVoiceNotify {

	/**
	 * Supplies the activity whose GL thread receives forwarded events; the no-argument constructor
	 * leaves it null.
	 */
	private AppInterface _appInterface;

	public GVoiceNotify() {

	}

	public GVoiceNotify(AppInterface appInterface) {
		this._appInterface = appInterface;
	}

	@Override
	public void OnApplyMessageKey(final int code) {
		String str;
		// 12289: message key applied successfully
		if (code == 12289) {
			str = "OnApplyMessageKey 成功";
		} else {
			// Any other code is appended, with tabs around it, so the log line shows which code
			// the engine reported.
			str = "OnApplyMessageKey 遇到错误";
			str += "\t";
			str += "Code: " + code;
			str += "\t";
		}

		Log.d("bg_gvoice", "OnApplyMessageKey " + str);
	}

	@Override
	public void OnJoinRoom(final int completeCode, final String roomName, final int memberID) {
		// The JSON is built and sent inside a Runnable queued with runOnGLThread, so the callback
		// returns at once and jsonCallback runs on the GL thread. The final parameters are what
		// let the Runnable capture them.
		_appInterface.getActivity().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				JSONObject json=new JSONObject();
				try {
					json.put("fun", "OnJoinRoom");
					// This event alone sends its result under "code"; the quit, status and role
					// events use "completeCode", so the receiving script must read the key that
					// matches each event.
					json.put("code", completeCode);
					json.put("roomName", roomName);
					json.put("memberID", memberID);
					AppInterface.jsonCallback("call_gvoice_call_back", "", json.toString());
					Log.d("bg_gvoice", json.toString());
				} catch (JSONException e) {
					// A JSONException from put is only printed, so that event is dropped and
					// nothing is sent.
					e.printStackTrace();
				}
								
			}
		});
	}

	@Override
	public void OnQuitRoom(final int completeCode, final String roomName) {
		_appInterface.getActivity().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				JSONObject json=new JSONObject();
				
				try {
					json.put("fun", "OnQuitRoom");
					json.put("completeCode", completeCode);
					json.put("roomName", roomName);
					AppInterface.jsonCallback("call_gvoice_call_back", "", json.toString());
					Log.d("bg_gvoice", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	@Override
	public void OnMemberVoice(String roomName, final int memberId, final int status) {
		_appInterface.getActivity().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				JSONObject json=new JSONObject();
				
				try {
					// The room-name overload reports as "OnMemberVoice2", which keeps it apart
					// from the member-array overload below, which sends "OnMemberVoice".
					json.put("fun", "OnMemberVoice2");
					json.put("roomName", roomName);
					json.put("memberId", memberId);
					json.put("status", status);
					AppInterface.jsonCallback("call_gvoice_call_back", "", json.toString());
					Log.d("bg_gvoice", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	@Override
	public void OnStatusUpdate(final int completeCode, final String roomName, final int status) {
		_appInterface.getActivity().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				JSONObject json=new JSONObject();
				
				try {
					json.put("fun", "OnStatusUpdate");
					json.put("completeCode", completeCode);
					json.put("roomName", roomName);
					json.put("status", status);
					AppInterface.jsonCallback("call_gvoice_call_back", "", json.toString());
					Log.d("bg_gvoice", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	@Override
	public void OnRoleChanged(final int completeCode, final String roomName, final int memberId, final int role) {
		_appInterface.getActivity().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				JSONObject json=new JSONObject();
				
				try {
					json.put("fun", "OnRoleChanged");
					json.put("completeCode", completeCode);
					json.put("roomName", roomName);
					json.put("memberId", memberId);
					json.put("role", role);
					AppInterface.jsonCallback("call_gvoice_call_back", "", json.toString());
					Log.d("bg_gvoice", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	@Override
	public void OnMemberVoice(int[] members, final int count) {
		_appInterface.getActivity().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				JSONObject json=new JSONObject();
				JSONArray jsonArray=new JSONArray();
				
				try {
					json.put("fun", "OnMemberVoice");
					// Every element of members is copied whatever count holds, and count is passed
					// through unchanged: members {3, 7} with count 2 give a "members" array [3,7]
					// and "count" 2.
					for (int i = 0; i < members.length; i++) {
						jsonArray.put(members[i]);
					}
					json.put("members", jsonArray);
					json.put("count", count);
					AppInterface.jsonCallback("call_gvoice_call_back", "", json.toString());
					Log.d("bg_gvoice", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	public void OnEnableMagicVoice(final int code, final String reason, final String dirpath,
			final boolean success) {
		Log.d("bg_gvoice", "OnEnableMagicVoice");
	}

	@Override
	public void OnEnableMagicVoice(final int code, final String dirpath, final boolean success) {
	}

	@Override
	public void OnMagicVoiceMsg(final int code, final String Msg) {
	}

	@Override
	public void OnEnableRecvMagicVoice(int code, final boolean enable) {
	}

	@Override
	public void OnEvent(final int eventid, final String datapath) {
		// Builds a tab-separated log line holding the event id and the datapath string; nothing is
		// forwarded to the script side.
		String str = "OnEvent: ";
		str += "\t";
		str += "EventId: ";
		str += eventid;
		str += "\t";
		str += "EventInfo: ";
		str += datapath;
		str += "\t";
		Log.d("bg_gvoice", "OnEvent " + str);
	}

	/**
	 * This callback and every speech, file and translation callback after it either logs only its
	 * own name or has an empty body, and all of them ignore their arguments.
	 */
	@Override
	public void OnRecording(char[] arg0, int arg1) {
		Log.d("bg_gvoice", "OnRecording");
	}

	@Override
	public void OnUploadFile(int arg0, String arg1, String arg2) {
		Log.d("bg_gvoice", "OnUploadFile");
	}

	@Override
	public void OnDownloadFile(int arg0, String arg1, String arg2) {
		Log.d("bg_gvoice", "OnDownloadFile");
	}

	@Override
	public void OnPlayRecordedFile(int nCode, String voicePath) {
		Log.d("bg_gvoice", "OnPlayRecordedFile");
	}

	@Override
	public void OnSpeechToText(int nCode, String fileID, String result) {
		Log.d("bg_gvoice", "OnSpeechToText");
	}

	@Override
	public void OnSTTReport(int arg0, String arg1, String arg2, String arg3) {
	}

	@Override
	public void OnStreamSpeechToText(int errorCode, int reqkey, String fileID, String result) {
		Log.d("bg_gvoice", "OnStreamSpeechToText");
	}

	@Override
	public void OnSpeechTranslate(int arg0, String arg1, String arg2, String arg3, int arg4) {
		Log.d("bg_gvoice", "OnSpeechTranslate");
	}

	@Override
	public void OnSpeechFileToText(int arg0, String arg1, String arg2, int arg3) {
	}

	@Override
	public void OnSpeechFileTranslate(int arg0, String arg1, String arg2, String arg3, int arg4) {
	}

	@Override
	public void OnTextToSpeech(int arg0, String arg1, int arg2, String arg3) {
		Log.d("bg_gvoice", "OnTextToSpeech");
	}

	@Override
	public void OnTextToSpeechFile(int arg0, String arg1, int arg2, String arg3) {
	}

	@Override
	public void OnTextToStreamSpeech(int arg0, String arg1, int arg2) {
	}

	@Override
	public void OnRSTSSpeechToText(int arg0, int arg1, int arg2, String arg3, String arg4, int arg5) {
	}

	@Override
	public void OnRSTSSpeechToSpeech(int arg0, int arg1, int arg2, String arg3, String arg4,
			String arg5, int arg6) {
	}

	@Override
	public void OnRSTS(int arg0, int arg1, int arg2, String arg3, String arg4, String arg5, int arg6) {
		Log.d("bg_gvoice", "OnRSTS");
	}

	@Override
	public void OnEnableTranslate(int arg0, String arg1, int arg2) {
		Log.d("bg_gvoice", "OnEnableTranslate");
	}

	@Override
	public void OnRealTimeTranslateText(String arg0, int arg1, String arg2, int arg3, String arg4) {
		Log.d("bg_gvoice", "OnRealTimeTranslateText");
	}

	@Override
	public void OnReportPlayer(int arg0, String arg1) {
	}

	@Override
	public void OnTextTranslate(int arg0, int arg1, String arg2, int arg3, String arg4) {
	}

}

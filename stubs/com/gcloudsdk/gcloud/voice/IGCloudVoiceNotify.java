/*
 * Declares the callbacks a notify target receives; the engine stub here only ever calls OnJoinRoom
 * and OnQuitRoom, and only from Poll.
 */
package com.gcloudsdk.gcloud.voice;

/**
 * Plain stand-in for the voice SDK's callback interface (voice chat needs a device and a server,
 * which are not rebuilt): the callbacks that the project's notify implements.
 */
public interface IGCloudVoiceNotify {
    void OnApplyMessageKey(int code);

    void OnJoinRoom(int completeCode, String roomName, int memberID);

    void OnQuitRoom(int completeCode, String roomName);

    void OnMemberVoice(String roomName, int memberId, int status);

    void OnStatusUpdate(int completeCode, String roomName, int status);

    void OnRoleChanged(int completeCode, String roomName, int memberId, int role);

    void OnMemberVoice(int[] members, int count);

    void OnEnableMagicVoice(int code, String dirpath, boolean success);

    void OnMagicVoiceMsg(int code, String msg);

    void OnEnableRecvMagicVoice(int code, boolean enable);

    void OnEvent(int eventid, String datapath);

    void OnRecording(char[] data, int length);

    void OnUploadFile(int code, String filePath, String fileID);

    void OnDownloadFile(int code, String filePath, String fileID);

    void OnPlayRecordedFile(int code, String filePath);

    void OnSpeechToText(int code, String fileID, String result);

    void OnSTTReport(int code, String fileID, String result, String report);

    void OnStreamSpeechToText(int code, int reqkey, String fileID, String result);

    void OnSpeechTranslate(int code, String fileID, String text, String translated, int language);

    void OnSpeechFileToText(int code, String filePath, String result, int language);

    void OnSpeechFileTranslate(int code, String filePath, String text, String translated, int language);

    void OnTextToSpeech(int code, String text, int language, String fileID);

    void OnTextToSpeechFile(int code, String text, int language, String filePath);

    void OnTextToStreamSpeech(int code, String text, int language);

    void OnRSTSSpeechToText(int code, int reqkey, int language, String fileID, String result, int seconds);

    void OnRSTSSpeechToSpeech(int code, int reqkey, int language, String fileID, String text,
            String speechFileID, int seconds);

    void OnRSTS(int code, int reqkey, int language, String fileID, String text, String speechFileID,
            int seconds);

    void OnEnableTranslate(int code, String roomName, int language);

    void OnRealTimeTranslateText(String roomName, int memberId, String sessionID, int seq, String text);

    void OnReportPlayer(int code, String message);

    void OnTextTranslate(int code, int seq, String text, int language, String translated);
}

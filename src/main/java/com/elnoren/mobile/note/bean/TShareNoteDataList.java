package com.elnoren.mobile.note.bean;

import com.gartetor.to.TData;

/**
 * Reply of the shared-notes request: {"result":1, "errorMsg":"...", "data":{"list":[notes...],
 * "folderList":[notebooks...], ...}}.
 */
public class TShareNoteDataList extends TData<TShareNoteList> {
}

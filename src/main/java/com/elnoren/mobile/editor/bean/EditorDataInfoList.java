/*
 * An ArrayList of EditorDataInfo that can be handled as one Serializable object.
 */
package com.elnoren.mobile.editor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EditorDataInfoList extends ArrayList<EditorDataInfo> implements Serializable
{
}

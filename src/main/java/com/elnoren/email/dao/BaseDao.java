/*
 * Common base whose constructor initialises the EmailDao singleton with the given context, once
 * for each DAO object created.
 */
package com.elnoren.email.dao;

import android.content.Context;

import com.elnoren.email.database.EmailDao;

public class BaseDao {

	public BaseDao(Context context) {
		super();
		EmailDao.getInstance().init(context);
	}
}

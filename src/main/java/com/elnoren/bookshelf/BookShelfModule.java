/*
 * Guice bindings for the bookshelf feature: they map the shared DAO interfaces to concrete
 * implementations and supply named shared objects such as the home folder and a search-history
 * list.
 */
package com.elnoren.bookshelf;

import com.elnoren.CoverBitmapCache;
import com.elnoren.bookshelf.dao.ClassifyDao;
import com.elnoren.bookshelf.dao.RecentBookDaoImpl;
import com.elnoren.bookshelf.dao.WidgetNotifyingShelfDao;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.BookListDao;
import com.elnoren.dao.ClassifyDao2;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.util.AppConstants;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookShelfModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(BookShelfAdapter.class);
		bind(ShelfSettings.class);
		bind(ClassifyDao2.class).to(ClassifyDao.class);
		bind(BookListDao.class).to(RecentBookDaoImpl.class);
		// With toInstance, every injection of this named List gets the same ArrayList, so entries
		// are shared for the injector's lifetime.
		bind(List.class).annotatedWith(Names.named("cloudSearchHistory")).toInstance(new ArrayList<>());
		bind(ShelfDao.class).to(WidgetNotifyingShelfDao.class);
		bind(BookDao.class).to(SqliteBookDao.class);
		bind(File.class).annotatedWith(Names.named("homeFolder")).toInstance(AppConstants.HOME_FOLDER);
		// One cache is created when the module is configured and shared by every injection; 50 is
		// its constructor argument.
		bind(CoverBitmapCache.class).toInstance(new CoverBitmapCache(50));
	}

}

/*
 * Maps data objects to SQLite rows, one table per object class, with the table name derived from
 * the class's simple name by getTableName. Saves go through saveInternal, saveFieldsInternal or
 * saveAsInternal, which first look up an existing row, then return it, update it or insert a new
 * one depending on the mode argument. Reads build a query, create a fresh object of the prototype
 * class for each row through its no-argument constructor, and fill it with fillObject. Every write
 * calls DatabaseHelper.resetTransactionCount afterwards, and the batch saves wrap their loop in
 * the helper's start, mark-successful and end transaction calls.
 */
package com.welbevo.smart.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welbevo.smart.bean.BaseDataObject;
import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.utils.BeanUtils;
import com.welbevo.smart.utils.CommonUtils;
import com.welbevo.smart.utils.DateTimeUtils;
import com.welbevo.smart.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ObjectDao {

	/**
	 * Name of the SQLite row id column; saves copy it into obj._id, and fillObject sets obj._id
	 * from it when reading.
	 */
	public static final String ID_COLUMN = "_id";
	/**
	 * Update paths remove this key before writing, so an existing row keeps its original record
	 * time.
	 */
	public static final String RECORD_TIME_COLUMN = "recordTime";
	/**
	 * When an update path finds this key in the values, it forces the value to 1 before writing.
	 */
	public static final String UPLOAD_STATUS_COLUMN = "uploadStatus";

	/**
	 * Lazily created in getInstance; the synchronized methods lock on this single instance.
	 */
	private static ObjectDao instance;

	/**
	 * Creates the instance on first call and returns the same object afterwards.
	 */
	public static ObjectDao getInstance(){
		return instance == null ? (instance = new ObjectDao()) : instance;
	}


    /**
	 * 保存一个对象
	 * @param obj
	 */
	public int saveWithRecordTime(SQLiteDatabase db, BaseDataObject obj){
		// A blank record time is replaced with the current time before the save, so a new row
		// always gets one.
		if(CommonUtils.isBlank(obj.recordTime)){
			obj.recordTime = DateTimeUtils.getCurrentDateTime();
		}
		// Mode 1 returns the id of an existing matching row without changing it, so this call
		// never overwrites data.
		return saveInternal(db, obj, 1);
	}

	/**
	 * 保存一个对象
	 * @param obj
	 */
	public int save(BaseDataObject obj){
		// Passing a null database makes saveInternal open the shared writable database itself.
		return saveWithRecordTime(null, obj);
	}

	/**
	 * 保存对象列表
	 * @param objList
	 */
	public void saveAll(List<? extends BaseDataObject> objList){
        // Null or empty input returns at once, with no transaction started.
        if(objList == null || objList.size() == 0){
            return;
        }
        try {
            // The transaction is started before the loop, so every insert in the batch commits
            // together or not at all.
            DatabaseHelper.startTransaction();
            SQLiteDatabase db = DatabaseHelper.openSharedWritableDb();
            int len = objList.size();
            for (int i = 0; i < len; i++) {
                if(CommonUtils.isBlank(objList.get(i).recordTime)){
                    objList.get(i).recordTime = DateTimeUtils.getCurrentDateTime();
                }
                // Each object is saved with mode 1, so rows that already exist are left unchanged
                // and only new rows are inserted.
                saveWithRecordTime(db, objList.get(i));
            }
            // Only reached when no save threw; an exception skips this call, so endTransaction in
            // the finally block ends the transaction without marking it successful.
            DatabaseHelper.markTransactionSuccessful();
        } catch (Exception e) {
            Logger.logWithDefaultTag(e.toString());
        } finally{
            DatabaseHelper.endTransaction();
        }
    }

    /**
     * Same transaction pattern as saveAll, but only the given fields are written. Returns false,
     * without logging, when a save threw and the whole batch was rolled back.
     */
    public boolean saveAllFields(List<? extends BaseDataObject> objList, String[] fields){
		try {
		    DatabaseHelper.startTransaction();
			int len = objList.size();
			SQLiteDatabase db = DatabaseHelper.openSharedWritableDb();
			for (int i = 0; i < len; i++) {
			    if(CommonUtils.isBlank(objList.get(i).recordTime)){
			        objList.get(i).recordTime = DateTimeUtils.getCurrentDateTime();
			    }
				// Mode 1 here too: an existing row with the same _id is returned unchanged rather
				// than updated.
				saveFieldsInternal(db, objList.get(i), 1, fields);
			}
            DatabaseHelper.markTransactionSuccessful();
            return true;
		} catch (Exception e) {
			return false;
		} finally{
            DatabaseHelper.endTransaction();
        }
	}

	/**
	 * 更新或保存一条数据
	 */
	public int upsertWithRecordTime(BaseDataObject odo) {
	    if(CommonUtils.isBlank(odo.recordTime)){
	        odo.recordTime = DateTimeUtils.getCurrentDateTime();
	    }
	    // Mode 0 means an existing matching row is updated in place, with its _id and recordTime
	    // kept.
	    return saveWithMode(odo, 0);
	}

	/**
	 * 获取表名称
	 * @param className
	 * @return
	 */
	public String getTableName(String className){
		// A blank name yields an empty table name rather than throwing.
		if (CommonUtils.isBlank(className)) return "";
		// Keeps only the part after the last '$'; lastIndexOf returns -1 when there is none, so
		// the substring starts at 0. For example, "Outer$Inner" becomes "Inner" before the
		// underscore conversion.
		return CommonUtils.toUnderscoreName(className.substring(className.lastIndexOf("$")+1));
	}

    /**
     * 保存一个对象
     *
     * @param obj
     * @param mode 1: 记录已存在时不更新直接返回; 其他: 记录已存在时更新
     */
    public synchronized int saveWithMode(BaseDataObject obj, int mode) {
        // A null database lets saveInternal open the shared writable one; being synchronized, this
        // call waits for any other save on the instance.
        return saveInternal(null, obj, mode);
    }

    /**
     *  内部方法，请勿直接调
     */
    public synchronized int saveInternal(SQLiteDatabase db, BaseDataObject obj, int mode) {
        if (db == null){
            // Callers inside a batch pass their open database; single saves fall back to the
            // shared writable one.
            db = DatabaseHelper.openSharedWritableDb();
        }
        ContentValues cv = BeanUtils.toContentValues(obj);

        // The lookup runs only when the object carries a row id or a business id; otherwise the
        // object is always inserted.
        if(obj._id > 0 || obj.id != null) {
            // A null business id is passed as 0, so the lookup can still match on _id alone. The
            // row can match on either the id column or _id, and the first row the cursor returns
            // wins.
            int upsertId = findIdByIdOrRowId(obj.id == null ? 0 : obj.id, obj._id, getTableName(obj.getClass().getSimpleName()));
            if (upsertId > 0) {
                if(mode == 1){
                    //记录已存在时直接返回
                    DatabaseHelper.resetTransactionCount();
                    // Mode 1 returns the existing row's _id without writing anything.
                    return upsertId;
                }
                //重置上传状态
                if(cv.containsKey(UPLOAD_STATUS_COLUMN)) {
                    cv.put(UPLOAD_STATUS_COLUMN, 1);
                }
                // Removing _id and recordTime keeps them unchanged on the existing row while every
                // other column is overwritten.
                cv.remove(ID_COLUMN);
                cv.remove(RECORD_TIME_COLUMN);
                updateById(upsertId, cv, obj);//update instead of insert
                DatabaseHelper.resetTransactionCount();
                return upsertId;
            }
        }

        // A zero _id means the object is new: dropping the key lets SQLite assign the next row id
        // instead of inserting 0.
        if(obj._id == 0) {
            cv.remove(ID_COLUMN);//make it auto generate
        }
        // The long row id from insert is narrowed to int; insert reports failure as -1, which is
        // then returned unchanged.
        int insertId = Long.valueOf(db.insert(getTableName(obj.getClass().getSimpleName()), null, cv)).intValue();
        // Only an object without a positive _id takes the new row id; a caller-chosen positive _id
        // stays as it was.
        if (obj._id <= 0) obj._id = insertId;
        DatabaseHelper.resetTransactionCount();
        return insertId;
    }

    /**
	 * 保存一个对象的限定字段
	 * 
	 * @param obj
	 * @param mode 1: 记录已存在时不更新直接返回; 其他: 记录已存在时更新
	 */
	public synchronized int saveFieldsWithMode(BaseDataObject obj, int mode, String[] fields) {
		// Same lookup-then-update-or-insert flow as saveWithMode, but only the named fields are
		// written.
		return saveFieldsInternal(null  , obj, mode, fields);
	}

	/**
	 * 内部方法，请勿乱调
	 */
	public synchronized int saveFieldsInternal(SQLiteDatabase db, BaseDataObject obj, int mode, String[] fields) {
		int insertId = -1;
		if (db == null){
			db = DatabaseHelper.openSharedWritableDb();
		}
		// When the database is not open, nothing is written and -1 is returned.
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			// Only the listed fields are copied, so columns not named keep their stored values on
			// update or their defaults on insert.
			BeanUtils.copyToValues(obj, cv, fields);
			if (obj._id > 0) {
				// Unlike saveInternal, the lookup here uses only _id, so the business id never
				// matches an existing row.
				int upsertId = findId(obj._id, getTableName(obj.getClass().getSimpleName()));
				if (upsertId > 0) {
					if(mode == 1){
						DatabaseHelper.resetTransactionCount();
						return upsertId;
					}
					if(cv.containsKey(UPLOAD_STATUS_COLUMN)){
						cv.put(UPLOAD_STATUS_COLUMN, 1);
					}
					// If the found row id differs from the object's _id, the row is deleted and
					// the values are inserted again instead of updated. The method still returns
					// upsertId, not the id of the new row.
					if(obj._id != upsertId) {
						deleteById(upsertId, obj);
						insertId = Long.valueOf(db.insert(getTableName(obj.getClass().getSimpleName()), null, cv)).intValue();
					}else {
						cv.remove(ID_COLUMN);
						cv.remove(RECORD_TIME_COLUMN);
						updateById(upsertId, cv, obj);
					}
					DatabaseHelper.resetTransactionCount();
					return upsertId;
				}
			}
			if(obj._id == 0) {
				cv.remove(ID_COLUMN);//make it auto generate
			}
			insertId = Long.valueOf(db.insert(getTableName(obj.getClass().getSimpleName()), null, cv)).intValue();
			// After an insert, the new row id goes into the business id via setId, not into _id,
			// and only when the id is null or not positive.
			if (obj.getId() == null || obj.getId() <= 0) {
				obj.setId(insertId);
			}
		}
		DatabaseHelper.resetTransactionCount();
		return insertId;
	}

	/**
	 * 用一个对象的数据保存为另一个对象
	 * @param dao
	 * @param mode
	 * @param targetProtoClass
	 * @return
	 */
	public synchronized int saveAs(BaseDataObject dao, int mode, Class targetProtoClass) {
		// Writes the object's values into the table of targetProtoClass instead of the table of
		// the object's own class.
		return saveAsInternal(null  , dao, mode, targetProtoClass);
	}

	/**
	 * 内部方法，请勿乱调
	 */
	public synchronized int saveAsInternal(SQLiteDatabase db, BaseDataObject obj, int mode, Class targetProtoClass) {
		int insertId = -1;
		if (db == null){
			db = DatabaseHelper.openSharedWritableDb();
		}
		if (db.isOpen()) {
			ContentValues cv = BeanUtils.toContentValues(obj);
			// The attachments and forumActions values are removed before the values are written to
			// the target table.
			cv.remove("attachments");
			cv.remove("forumActions");
			if (obj._id > 0) {
				// The existing row is looked up by _id in the target class's table.
				int upsertId = findId(obj._id, getTableName(targetProtoClass.getSimpleName()));
				if (upsertId > 0) {
					if(mode == 1){
						DatabaseHelper.resetTransactionCount();
						return upsertId;
					}
					if(cv.containsKey(UPLOAD_STATUS_COLUMN)){
						cv.put(UPLOAD_STATUS_COLUMN, 1);
					}
					if(obj._id != upsertId) {
						// deleteById derives its table from obj's own class, while the insert that
						// follows uses the target class's table.
						deleteById(upsertId, obj);
						insertId = Long.valueOf(db.insert(getTableName(targetProtoClass.getSimpleName()), null, cv)).intValue();
					}else {
						cv.remove(ID_COLUMN);
						cv.remove(RECORD_TIME_COLUMN);
						// Uses the class-based update, so the row is written in the target table
						// rather than in obj's table.
						updateByIdClass(upsertId, cv, targetProtoClass);
					}

					DatabaseHelper.resetTransactionCount();
					return upsertId;
				}
			}
			if(obj._id == 0) {
				cv.remove(ID_COLUMN);//make it auto generate
			}
			// Insert into the target table; a failed insert returns -1, which is passed back to
			// the caller.
			insertId = Long.valueOf(db.insert(getTableName(targetProtoClass.getSimpleName()), null, cv)).intValue();
			if (obj.getId() == null || obj.getId() <= 0) {
				obj.setId(insertId);
			}
		}
		DatabaseHelper.resetTransactionCount();
		return insertId;
	}


	/**
	 * Returns the _id of the row whose _id equals rowId, or 0 when there is none; callers treat
	 * any value above 0 as "exists".
	 */
	private int findId(long rowId, String tableName){
		SQLiteDatabase db = DatabaseHelper.openReadableDb();
		// Row ids come back from SQLite as longs, and the value is narrowed by getInt.
		Cursor cr = db.rawQuery("select * from " + tableName + " where _id=?", new String[] { String.valueOf(rowId) });
		int idInt = 0;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			int idIdx = cr.getColumnIndex(ID_COLUMN);
			idInt = cr.getInt(idIdx);
		}
		if (cr != null)
			cr.close();
		return idInt;
	}

	/**
	 * Matches a row on either the business id or the row id and returns that row's _id; for
	 * example, id 7 and rowId 0 finds the row whose id column is 7. Returns 0 when nothing
	 * matches.
	 */
	private int findIdByIdOrRowId(long id, int rowId, String tableName){
		SQLiteDatabase db = DatabaseHelper.openReadableDb();
		// Only the first row the cursor returns is used, even when the two conditions match
		// different rows.
		Cursor cr = db.rawQuery("select * from " + tableName + " where id=? or _id=?", new String[] { String.valueOf(id), String.valueOf(rowId) });
		int idInt = 0;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			int idIdx = cr.getColumnIndex(ID_COLUMN);
			idInt = cr.getInt(idIdx);
		}
		if (cr != null)
			cr.close();
		return idInt;
	}

	/**
	 * Matches by _id alone when recordTime is blank; otherwise it also accepts a row with the same
	 * record time. Returns 0 when nothing matches.
	 */
	private int findIdByIdOrTime(int targetId, String recordTime, String tableName){
		Cursor cr;
		if(CommonUtils.isBlank(recordTime)) {
			cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + tableName + " where _id=? ", new String[]{String.valueOf(targetId)});
		}else{
			cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + tableName + " where _id=? or recordTime=?", new String[]{String.valueOf(targetId), recordTime});
		}
		int idInt = 0;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			int idIdx = cr.getColumnIndex(ID_COLUMN);
			idInt = cr.getInt(idIdx);
		}
		if (cr != null)
			cr.close();
		return idInt;
	}

	/**
	 * 根据id查找1个对象
	 * @param id
	 * @param protoObj 原型obj
	 * @return
	 */
	public BaseDataObject findById(int id, BaseDataObject protoObj){
		// Converts the int to text and delegates to findByRowId, using protoObj's runtime class to
		// choose the table.
		return findByRowId(String.valueOf(id), protoObj.getClass());
	}

	/**
	 * 根据表的_id属性
	 * @param rowId
	 * @param protoClass 原型请注意，写不对会报错的哦
	 * @return
	 */
	public <T extends BaseDataObject> T findByRowId(String rowId, Class<T> protoClass){
		// Returns null when no row has this _id; only the first row is read.
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where _id=? ", new String[] { rowId });
		BaseDataObject odo = null;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			try {
				// Class.newInstance needs an accessible no-argument constructor; if creation
				// throws, null is returned.
				odo = protoClass.newInstance();
			} catch (Exception e) {
				return null;
			}
			fillObject(odo, cr);
		}
		if (cr != null)
			cr.close();
		return (T) odo;
	}

	/**
	 * @param columnName 查询条件
	 * @param columnValue 查询值
	 * @param protoClass 原型请注意，写不对会报错的哦
	 * @return
	 */
	public <T extends BaseDataObject> T findByColumn(String columnName, String columnValue, Class<T> protoClass){
		// The column name is placed directly into the SQL, while only the value is bound, so
		// columnName must be a real column of the table.
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where "+columnName+"=? ", new String[] { columnValue });
		BaseDataObject odo = null;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			try {
				odo = protoClass.newInstance();
			} catch (Exception e) {
				return null;
			}
			fillObject(odo, cr);
		}
		if (cr != null)
			cr.close();
		return (T) odo;
	}

	/**
	 * Sums sumName over the rows whose column contains columnValue anywhere; for example, "ab"
	 * becomes the pattern "%ab%". If reading the sum throws, 0 is returned.
	 */
	public int sumLike(String columnName, String columnValue, String sumName, Class protoClass){
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select sum("+sumName+") from " + getTableName(protoClass.getSimpleName()) + " where "+columnName+" like ? ", new String[] { "%"+columnValue+"%" });
		int si;
		// An aggregate query yields one row, so this branch is the normal path and the cursor is
		// closed in its finally block.
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			try{
				si = cr.getInt(0);
			}catch (Exception e){
				return 0;
			}finally{
				if (cr != null)
					cr.close();
			}
		} else {
			si = 0;
		}
		return si;
	}

	/**
	 * Same as sumLike but with exact equality on the column.
	 */
	public int sumByColumn(String columnName, String columnValue, String sumName, Class protoClass){
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select sum("+sumName+") from " + getTableName(protoClass.getSimpleName()) + " where "+columnName+"=? ", new String[] { columnValue });
		int si;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			try{
				si = cr.getInt(0);
			}catch (Exception e){
				return 0;
			}finally{
				if (cr != null)
					cr.close();
			}
		} else {
			si = 0;
		}
		return si;
	}

	/**
	 * The caller writes the where clause text, and parm supplies the values for its ? placeholders
	 * in order. Only the first matching row is returned, or null.
	 */
	public BaseDataObject findByWhere(String where, String[] parm, Class protoClass){
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where " + where, parm);
		BaseDataObject odo = null;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			try {
				odo = (BaseDataObject) protoClass.newInstance();
			} catch (Exception e) {
				return null;
			}
			fillObject(odo, cr);
		}
		if (cr != null)
			cr.close();
		return odo;
	}

	/**
	 * @param column1 查询条件
	 * @param column1Value 查询值
	 * @param column2 查询条件
	 * @param column2Value 查询值
	 * @param protoClass 原型
	 * @return
	 */
	public <T extends BaseDataObject> T findByTwoColumns(String column1, String column1Value, String column2, String column2Value, Class<T> protoClass){
		// Both conditions must hold; the first matching row is returned, or null when none
		// matches.
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where "+column1+"=?  and "+column2+"=? ", new String[] { column1Value, column2Value });
		BaseDataObject odo = null;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			try {
				odo = protoClass.newInstance();
			} catch (Exception e) {
				return null;
			}
			fillObject(odo, cr);
		}
		if (cr != null)
			cr.close();
		return (T) odo;
	}

	/**
	 * @param column1 查询条件
	 * @param column1Value 查询值
	 * @param column2 查询条件
	 * @param column2Begin between的开始值
	 * @param column2End betwwen的结束值
	 * @param protoClass 原型
	 * @return
	 */
	public BaseDataObject findByColumnBetween(String column1, String column1Value,String column2,String column2Begin, String column2End, Class protoClass){
		// BETWEEN includes both ends, so rows equal to column2Begin or column2End also match.
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where "+column1+"=?  and "+column2+" between ? and ?", new String[] { column1Value, column2Begin, column2End});
		BaseDataObject odo = null;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			try {
				odo = (BaseDataObject) protoClass.newInstance();
			} catch (Exception e) {
				return null;
			}
			fillObject(odo, cr);
		}
		if (cr != null)
			cr.close();
		return odo;
	}

	/**
	 * @param column1 查询条件
	 * @param column1Value 查询值
	 * @param column2Begin 开始日期字段
	 * @param column2End 结束日期字段
	 * @param column2 日期值
	 * @param protoClass 原型
	 * @return
	 */
	public BaseDataObject findByDateRange(String column1, String column1Value, String column2Begin, String column2End, String column2, Class protoClass){
		// Finds a row whose stored begin and end columns enclose the given value; datetime()
		// normalizes both columns before the comparison. column2 is bound twice, once for each
		// bound.
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where "+column1+"=?  and datetime("+column2Begin+")<=? and datetime("+column2End+")>=?", new String[] { column1Value, column2,column2});
		BaseDataObject odo = null;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToNext();
			try {
				odo = (BaseDataObject) protoClass.newInstance();
			} catch (Exception e) {
				return null;
			}
			fillObject(odo, cr);
		}
		if (cr != null)
			cr.close();
		return odo;
	}

	/**
	 * Returns every row with the given upload status, with an empty list when none match.
	 */
	public ArrayList<? extends BaseDataObject> listByUploadStatus(int uploadStatus, Class protoClass){
		ArrayList list = new ArrayList();
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where "+UPLOAD_STATUS_COLUMN+"=?", new String[] { String.valueOf(uploadStatus)});
		// getCount is never negative, so any non-null cursor is read; if building an object
		// throws, the rows already added are returned.
		if (cr != null && cr.getCount() >=0) {
			BaseDataObject odo;
			try {
				while (cr.moveToNext()) {
					odo = (BaseDataObject) protoClass.newInstance();
					fillObject(odo, cr);
					list.add(odo);
				}
			} catch (Exception e) {
			}
		}
		if (cr != null) cr.close();

		return list;
	}

	/**
	 * @param columnName
	 *            查询条件
	 * @param columnValue
	 *            查询值
	 * @param protoClass
	 *            原型
	 */
	public ArrayList<? extends BaseDataObject> listByColumn(String columnName,
															String columnValue, Class protoClass) {
		// All rows with the column equal to columnValue, in the order SQLite returns them.
		ArrayList list = new ArrayList();
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery(
				"select * from " + getTableName(protoClass.getSimpleName())
						+ " where " + columnName + "=?",
				new String[] { columnValue });
		if (cr != null && cr.getCount() >= 0) {
			BaseDataObject odo;
			try {
				while (cr.moveToNext()) {
					odo = (BaseDataObject) protoClass.newInstance();
					fillObject(odo, cr);
					list.add(odo);
				}
			} catch (Exception e) {
			}
		}
		if (cr != null)
			cr.close();
		return list;
	}


	/**
	 * count(*) always yields exactly one row, so the loop runs once and si holds the total, or 0
	 * if the read throws.
	 */
	public int countAll(Class protoClass){
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery(
			"select count(*) from " + getTableName(protoClass.getSimpleName()), new String[] {  });
		int si = 0;
		if (cr != null && cr.getCount() >= 0) {
			try {
				while (cr.moveToNext()) {
					si = cr.getInt(0);
				}
			} catch (Exception e) {
			}
		}
		if (cr != null)
			cr.close();
		return si;
	}

	/**
	 * Counts the rows whose column equals columnValue; the result is 0 when none match or the read
	 * fails.
	 */
	public int countByColumn(String columnName, String columnValue, Class protoClass){
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery(
				"select count(*) from " + getTableName(protoClass.getSimpleName()) + " where " + columnName + "=?", new String[] { columnValue });
		int si = 0;
		if (cr != null && cr.getCount() >= 0) {
			try {
				while (cr.moveToNext()) {
					si = cr.getInt(0);
				}
			} catch (Exception e) {
			}
		}
		if (cr != null)
			cr.close();
		return si;
	}

	/**
	 * @param columnName 查询条件
	 * @param columnValue 查询值
	 * @param sqlWhere  附加的SQL子句
	 * @param protoClass  原型
	 */
	public <T extends BaseDataObject> ArrayList<T> listByColumnAndClause(String columnName,String columnValue,String sqlWhere, Class<T> protoClass){
		ArrayList list = new ArrayList();
		// sqlWhere is appended as is after the bound equality, for example " order by recordTime
		// DESC", so it must be valid SQL text that can follow a where condition.
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where "+columnName+"=? "+sqlWhere, new String[] { columnValue });
		if (cr != null && cr.getCount() >=0) {
			BaseDataObject odo;
			try {
				while (cr.moveToNext()) {
					odo = protoClass.newInstance();
					fillObject(odo, cr);
					list.add(odo);
				}
			} catch (Exception e) {
			}
		}
		if (cr != null)
			cr.close();
		return list;
	}

	public ArrayList<? extends BaseDataObject> listByTwoColumns(String column1, String column1Value,String column2,String column2Value, Class protoClass){
		ArrayList list = new ArrayList();
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where "+column1+"=? and "+column2+"=? ", new String[] { column1Value, column2Value });
		if (cr != null && cr.getCount() >=0) {
			BaseDataObject odo;
			try {
				while (cr.moveToNext()) {
					odo = (BaseDataObject) protoClass.newInstance();
					fillObject(odo, cr);
					list.add(odo);
				}
			} catch (Exception e) {
			}
		}
		if (cr != null)
			cr.close();

		return list;
	}

	public ArrayList<? extends BaseDataObject> listByTwoColumnsInTable(String column1, String column1Value,String column2,String column2Value,SQLiteDatabase database,String table, Class protoClass){
		ArrayList list = new ArrayList();
		// Uses the caller's database and table name instead of deriving them from protoClass,
		// while protoClass still decides which object type is filled.
		Cursor cr = database.rawQuery("select * from " + table + " where "+column1+"=? and "+column2+"=? ", new String[] { column1Value, column2Value });
		if (cr != null && cr.getCount() >=0) {
			BaseDataObject odo;
			try {
				while (cr.moveToNext()) {
					odo = (BaseDataObject) protoClass.newInstance();
					fillObject(odo, cr);
					list.add(odo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cr != null)
			cr.close();
		return list;
	}
/**
	 * @param column1 查询条件
	 * @param column1Value 查询值
	 * @param column2 查询条件
	 * @param column2Begin between的开始值
	 * @param column2End betwwen的结束值
	 * @param protoClass 原型
	 * @return
	 */
	public ArrayList<? extends BaseDataObject> listByColumnBetween(String column1, String column1Value,String column2,String column2Begin, String column2End, Class protoClass){
		ArrayList list = new ArrayList();
		// Combines an exact match on column1 with an inclusive range on column2.
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where "+column1+"=? and "+column2+" between ? and ?", new String[] { column1Value, column2Begin, column2End});
		if (cr != null && cr.getCount() >=0) {
			BaseDataObject odo;
			try {
				while (cr.moveToNext()) {
					odo = (BaseDataObject) protoClass.newInstance();
					fillObject(odo, cr);
					list.add(odo);
				}
			} catch (Exception e) {
			}
		}
		if (cr != null)
			cr.close();
		return list;
	}

	public ArrayList<? extends BaseDataObject> listByRange(String column1, String column1Begin, String column1End, Class protoClass){
		ArrayList list = new ArrayList();
		// Returns all rows with column1 between the two bounds, both ends included, compared by
		// SQLite's ordering for that column.
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where "+column1+" between ? and ?", new String[] { column1Begin, column1End});
		if (cr != null && cr.getCount() >=0) {
			BaseDataObject odo;
			try {
				while (cr.moveToNext()) {
					odo =(BaseDataObject) protoClass.newInstance();
					fillObject(odo, cr);
					list.add(odo);
				}
			} catch (Exception e) {
			}
		}
		if (cr != null)
			cr.close();
		return list;
	}

	/**
	 * @param protoClass 原型请注意，写不对会报错的哦
	 * @return
	 */
	public <T extends BaseDataObject> ArrayList<T> listAllOrderedByTime(Class<T> protoClass){
		ArrayList list = new ArrayList();
		// Sorts by recordTime descending, so the most recent records come first when times are
		// stored in a sortable text form.
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " order by "+RECORD_TIME_COLUMN+" DESC", null);
		if (cr != null && cr.getCount() >=0) {
			BaseDataObject odo;
			try {
				while (cr.moveToNext()) {
					odo = protoClass.newInstance();
					fillObject(odo, cr);
					list.add(odo);
				}
			} catch (Exception e) {
			}
		}
		if (cr != null)
			cr.close();
		return list;
	}

	/**
	 * @param protoClass 原型请注意，写不对会报错的哦
	 * @return
	 */
	public ArrayList<? extends BaseDataObject> listPage(Class protoClass, int pageNumber){
		ArrayList list = new ArrayList();
		// LIMIT 偏移量,条数；每页50条
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " order by _id DESC LIMIT ?,?",
				new String[]{String.valueOf(pageNumber * AppConstants.MAX_COUNT), String.valueOf(AppConstants.MAX_COUNT)});
		if (cr != null && cr.getCount() >=0) {
			BaseDataObject odo;
			try {
				while (cr.moveToNext()) {
					odo =(BaseDataObject) protoClass.newInstance();
					fillObject(odo, cr);
					list.add(odo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cr != null)
			cr.close();
		return list;
	}

	public ArrayList<? extends BaseDataObject> listPageByColumn(Class protoClass, String column1, String column1Value, int pageNumber){
		ArrayList list = new ArrayList();
		// LIMIT 偏移量,条数；每页50条
		Cursor cr = DatabaseHelper.openReadableDb().rawQuery("select * from " + getTableName(protoClass.getSimpleName()) + " where "+column1+"=? order by _id DESC LIMIT ?,?",
				new String[]{column1Value, String.valueOf(pageNumber * AppConstants.MAX_COUNT), String.valueOf(AppConstants.MAX_COUNT)});
		if (cr != null && cr.getCount() >=0) {
			BaseDataObject odo;
			try {
				while (cr.moveToNext()) {
					odo =(BaseDataObject) protoClass.newInstance();
					fillObject(odo, cr);
					list.add(odo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cr != null)
			cr.close();
		return list;
	}


	public void fillObject(BaseDataObject obj, Cursor cr) {
		// Field values are filled first; the explicit _id copy afterwards makes sure the row id is
		// set even if the bean fill does not set it.
		BeanUtils.fillFromCursor(obj, cr);

		//补丁，已经处理过_id在cursor中不存在的情况
		if(CommonUtils.contains(cr.getColumnNames(), ObjectDao.ID_COLUMN)) {
			int idIdx = cr.getColumnIndex(ID_COLUMN);
			obj._id = cr.getInt(idIdx);
		}
	}

	public void deleteById(int id, BaseDataObject obj) {
		// Deletes from the table of obj's class; the id is the row _id, not the business id.
		DatabaseHelper.openSharedWritableDb().delete(getTableName(obj.getClass().getSimpleName()), "_id=? ", new String[] { String.valueOf(id) });
		DatabaseHelper.resetTransactionCount();
	}

	public void deleteByIdString(String rowId, Class protoClass){
		DatabaseHelper.openSharedWritableDb().delete(getTableName(protoClass.getSimpleName()), "_id=? ", new String[] { rowId });
		DatabaseHelper.resetTransactionCount();
	}

	public void deleteByColumn(String columnName, int columnValue, Class protoClass){
		// Deletes every row whose column equals the integer value, not just the first.
		DatabaseHelper.openSharedWritableDb().delete(getTableName(protoClass.getSimpleName()), columnName+"=? ", new String[] { String.valueOf(columnValue) });
		DatabaseHelper.resetTransactionCount();
	}

    public void deleteByColumnString(String columnName, String columnValue, Class protoClass){
        DatabaseHelper.openSharedWritableDb().delete(getTableName(protoClass.getSimpleName()), columnName+"=? ", new String[] { columnValue});
        DatabaseHelper.resetTransactionCount();
    }

	public synchronized boolean updateUploadStatus(int uploadStatus, int id, BaseDataObject obj) {
		ContentValues cv = new ContentValues();
		cv.put(UPLOAD_STATUS_COLUMN, uploadStatus);
		// Returns true only if at least one row with that _id was updated; a missing row gives
		// false.
		boolean sucess = DatabaseHelper.openSharedWritableDb().update(getTableName(obj.getClass().getSimpleName()), cv, "_id=?", new String[] { id +"" }) > 0;
		DatabaseHelper.resetTransactionCount();
		return sucess;
	}

	public synchronized boolean updateUploadStatusByClass(int uploadStatus, int id, Class objClass) {
		ContentValues cv = new ContentValues();
		cv.put(UPLOAD_STATUS_COLUMN, uploadStatus);
		boolean sucess = DatabaseHelper.openSharedWritableDb().update(getTableName(objClass.getSimpleName()), cv, "_id=?", new String[]{id + ""}) > 0;
		DatabaseHelper.resetTransactionCount();
		return sucess;
	}

	public synchronized boolean updateById(long id, ContentValues cv, BaseDataObject obj) {
		// Used by the save paths after _id and recordTime have been removed, so those columns stay
		// as stored.
		boolean sucess = DatabaseHelper.openSharedWritableDb().update(getTableName(obj.getClass().getSimpleName()), cv, "_id=?", new String[]{id + ""}) > 0;
		DatabaseHelper.resetTransactionCount();
		return sucess;
	}

	public synchronized boolean updateByIdClass(long id, ContentValues cv, Class objClass) {
		boolean sucess = DatabaseHelper.openSharedWritableDb().update(getTableName(objClass.getSimpleName()), cv, "_id=?", new String[]{id + ""}) > 0;
		DatabaseHelper.resetTransactionCount();
		return sucess;
	}

	public synchronized boolean updateByUserId(String userId, ContentValues cv, Class objClass) {
		// Updates every row belonging to the user, and returns true if at least one changed.
		boolean sucess = DatabaseHelper.openSharedWritableDb().update(getTableName(objClass.getSimpleName()), cv, "userId=?", new String[]{userId}) > 0;
		DatabaseHelper.resetTransactionCount();
		return sucess;
	}

	/**
	 * 删除所有
	 */
	public synchronized boolean deleteAll(Class objClass) {
		// An empty where clause removes every row; the result is false when the table was already
		// empty.
		boolean sucess = DatabaseHelper.openSharedWritableDb().delete(getTableName(objClass.getSimpleName()), "",null) > 0;
		DatabaseHelper.resetTransactionCount();
		return sucess;
	}

	public boolean deleteTable(String tableName) {
		// Removes all rows but keeps the table; unlike deleteAll, the table name is used as given
		// and the database comes from openWritableDb.
		boolean sucess = DatabaseHelper.openWritableDb().delete(tableName, "", null) > 0;
		DatabaseHelper.resetTransactionCount();
		return sucess;
	}

}

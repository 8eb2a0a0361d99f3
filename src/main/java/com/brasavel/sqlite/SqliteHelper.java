/*
 * Wraps a FinalDb handle to save, query, update and delete entity objects in SQLite. Filters
 * arrive as a list of field/value/type conditions, which buildWhere joins into one SQL where
 * string with quoted field names and escaped string values. Call creatDB or CreateDB before any
 * data method, because they set the shared db field and the data methods use it directly.
 */
package com.brasavel.sqlite;

import android.content.Context;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class SqliteHelper {
	private FinalDb db;
	private Context context;
	public SqliteHelper(Context context){
		this.context=context;
	}
	
	/**
	 * 创建数据库
	 */
	public void creatDB(String DBName){
		// Each create call replaces db, so later data calls use whichever database was created
		// last.
		db=FinalDb.create(context,DBName);
	}
	
	/**
	 * 创建数据库
	 * @param relativePath 相对安装路径
	 */
	public void CreateDB(String relativePath,String DBName){
		db=FinalDb.create(context, relativePath, DBName);
	}
	
	/**
	 * 保存单条数据
	 */
	public <T> void saveData(T data){
		db.save(data);
	}
	
	/**
	 * 查询全部数据
	 */
	public List<?> queryAllData(Class<?> cls){
	  return db.findAll(cls);
	}
	
	/**
	 * 条件查询数据
	 */
	public List<?> queryData(Class<?> cls,List<SQLiteCondition> conditions){
	  String strWhere=buildWhere(conditions);
	  return db.findAllByWhere(cls,strWhere);
	}
	
	/**
	 * 按条件删除数据
	 */
	public void deleteData(Class<?> cls,List<SQLiteCondition> conditions){	
	  String strWhere=buildWhere(conditions);
	  db.deleteByWhere(cls,strWhere);
	}
	
	/**
	 * 删除某种类别的全部数据
	 */
	public void deleteAllData(Class<?> cls){	
	  db.delete(cls);
	}
	
	/**
	 * 修改某种类别的数据
	 */
	public <T> void modifyData(T data,List<SQLiteCondition> conditions){
		String strWhere=buildWhere(conditions);
		db.update(data, strWhere);
	}
	/**
	 * 由条件列表拼接where子句
	 * @param conditions
	 * @return
	 */
	private String buildWhere(List<SQLiteCondition> conditions){
		// The "1=1" seed lets every condition start with " and "; an empty list returns just
		// "1=1", which matches all rows, while a null list throws NullPointerException.
		String strWhere="1=1";
		for(SQLiteCondition condition:conditions){
			String operator;
			if(condition.Type==ConditionType.Like){
				operator="like";
			}else if(condition.Type==ConditionType.EQ){
				operator="=";
			}else if(condition.Type==ConditionType.GT){
				operator=">";
			}else {
				operator="<";
			}
			// Like puts "%" only before the value, so Field name, Value O'Neil gives: and "name"
			// like '%O''Neil'.
			if(condition.Type==ConditionType.Like){			
				// 转义单引号，避免破坏字符串字面量
				strWhere+=" and "+quoteIdentifier(condition.Field)+" "+operator+" "+"'%"+String.valueOf(condition.Value).replace("'", "''")+"'";
			}else{
				strWhere+=" and "+quoteIdentifier(condition.Field)+" "+operator+" "+toLiteral(condition.Value);
			}
		}
		return strWhere;
	}
	
	private String quoteIdentifier(String name){
		// Embedded double quotes are doubled, so a field name cannot end the quoted identifier
		// early.
		return "\""+String.valueOf(name).replace("\"", "\"\"")+"\"";
	}
	
	private String toLiteral(Object value){
		// Null becomes bare NULL and numbers or booleans stay unquoted, e.g. Value 30 with GT
		// gives: and "age" > 30.
		if(value==null || value instanceof Number || value instanceof Boolean){
			return String.valueOf(value);
		}
		return "'"+String.valueOf(value).replace("'", "''")+"'";
	}
	/**
	 * 条件类型
	 *
	 */
	public enum ConditionType{
		EQ(1),LT(2),GT(3),Like(4);
		private int type=0;
		private ConditionType(int type){
			this.type=type;
		}
		/**
		 * 获取枚举对象
		 * @param type
		 * @return
		 */
		public static ConditionType typeOf(int type){
			// Codes outside 1 to 4 leave this null and typeOf returns null.
			ConditionType conditionType=null;
			switch (type) {
			case 1:
				conditionType=EQ;
				break;
			case 2:
				conditionType=LT;
				break;
			case 3:
				conditionType=GT;
				break;
			case 4:
				conditionType=Like;
				break;
			default:
				break;
			}
			return conditionType;
		}		
		/**
		 * 获取类型值
		 * @return
		 */
		public int type(){
			return this.type;
		}
		
	}
	
	public static class SQLiteCondition{
		public String Field;
		public Object Value;
		public ConditionType Type;
	}	
}

/*
 * Singleton wrapper around one xUtils database that stores the logged-in user and a list of cookie
 * entries. Every method opens the database through the shared DaoConfig and turns failures into a
 * false, null or unchanged return instead of throwing. The LUser table is treated as holding the
 * current user, with only its first row ever read, updated or deleted. getAppCookies reads the
 * stored TUser rows and, for personal users, as read from SharePreUtil, returns a renumbered copy
 * in a changed order.
 */
package com.selnodor.rc.utils;

import com.selnodor.rc.MyApp;
import com.selnodor.rc.beans.LUser;
import com.selnodor.rc.beans.TUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DBHelper {
    /**
     * Every method passes this same config to x.getDb, so a directory set through setDbDir applies
     * to later calls.
     */
    DbManager.DaoConfig m_daoConfig = new DbManager.DaoConfig()
            .setDbName("qsrc_app.db")//数据名
            .setDbVersion(1)//数据库版本
            .setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    // 开启WAL, 对写入加速
                    db.getDatabase().enableWriteAheadLogging();
                }
            })
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion,
                                      int newVersion) {
                    try {
                        // Any version change drops the whole database, so stored users and cookies
                        // are lost on upgrade.
                        db.dropDb();

                    } catch (DbException e) {
                        LogUtils.LOGE("DbException", "" + e);
                    }
                }
            })
            //设置创建表回调监听
            .setTableCreateListener(new DbManager.TableCreateListener() {
                @Override
                public void onTableCreated(DbManager db, TableEntity<?> table) {
                    LogUtils.LOGI("JAVA", "onTableCreated：" + table.getName());
                }
            });


    private DBHelper() {
    }

    /**
     * 返回这个单例数据库管理对象
     */
    public static DBHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns null when the database can't be opened; callers must check before use.
     */
    public DbManager getDbManager() {
        try {
            return x.getDb(m_daoConfig);
        } catch (DbException e) {
            LogUtils.LOGE("DbException", "" + e);
            return null;
        }
    }

    public void setDbDir(String dbDir) {
        m_daoConfig.setDbDir(new File(dbDir));
    }

    public Boolean setUserInfo(LUser user) {
        try {
            DbManager db = x.getDb(m_daoConfig);
            // uid must parse as an integer; a non-numeric uid throws NumberFormatException, which
            // the catch below turns into false. A uid of 0 saves through saveBindingId, which
            // writes the generated id back onto the object.
            if (Integer.parseInt(user.getUid())==0) {
                db.saveBindingId(user);
            } else {
                // Removing any row with the same username before saving keeps at most one row per
                // username.
                LUser userTemp=db.selector(LUser.class).where("username", "=", user.getUsername()).findFirst();
                if (userTemp!=null) {
                    db.delete(userTemp);
                }
                db.save(user);
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
    public String getToken(){
        String token=null;
        try {
            DbManager db = x.getDb(m_daoConfig);
            // Returns null when there is no stored user or the query fails.
            LUser user = db.selector(LUser.class).findFirst();
            if (user != null) {
                token=user.getToken();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return token;
    }
    public LUser getLuser(){
        LUser user=null;
        try {
            DbManager db = x.getDb(m_daoConfig);
            user = db.selector(LUser.class).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }
    //退出登录
    public Boolean delUser() {
        try {
            DbManager db = x.getDb(m_daoConfig);
            // Deletes only the first row; an empty table still returns true.
            LUser configUserTemp=db.selector(LUser.class).findFirst();
            if(configUserTemp!=null){
                db.delete(configUserTemp);
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
    public Boolean updateUser(String type) {
        try {
            DbManager db = x.getDb(m_daoConfig);
            LUser user=db.selector(LUser.class).findFirst();
            if (user!=null) {
                // Changes only the first row's utype; with no stored user it does nothing and
                // still returns true.
                user.setUtype(type);
                db.update(user);
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
    public Boolean setLoginInfo(List<TUser> user) {
        try {
            DbManager db = x.getDb(m_daoConfig);
            // Appends the whole list without clearing earlier rows; delCookies is what removes
            // them.
            db.save(user);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * @return utype 为 2 且有记录时返回重新编号后的用户列表，否则原样返回
     */
    public List<TUser> getAppCookies(){
        List<TUser> user=null;
        try {
            DbManager db = x.getDb(m_daoConfig);
            user = db.selector(TUser.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        SharePreUtil share = new SharePreUtil(MyApp.context);
        // Defaults to 0 when utype was never stored, which leads to the unmodified list being
        // returned.
        int type=share.getValue("utype",0);
        if(type==ConfigUtil.personalUsers&&user!=null&&user.size()!=0) {
            List<TUser> newlist = new ArrayList<>();
            // Example: rows A, B, C, none named members_bind_info, become C with id 1, A with id
            // 2, B with id 3; if the first row is members_bind_info, the order is kept and ids run
            // 1, 2, 3.
            if (!user.get(0).getName().equals("members_bind_info")){
                // 最后一条排在首位，其余依次后移
                newlist.add(new TUser(1,user.get(user.size()-1).getName(),user.get(user.size()-1).getRole()));
                // Removes the moved last entry from the fetched list so the loop below doesn't
                // copy it twice.
                user.remove(user.size()-1);
                for (int i = 0; i < user.size(); i++) {
                    newlist.add(new TUser(i+2,user.get(i).getName(),user.get(i).getRole()));
                }
            }else{
                for (int i = 0; i < user.size(); i++) {
                    newlist.add(new TUser(i+1,user.get(i).getName(),user.get(i).getRole()));
                }
            }
            return newlist;
        }else {
            // May be null when the query failed or found nothing.
            return user;
        }
    }

    public Boolean delCookies() {
        try {
            DbManager db = x.getDb(m_daoConfig);
            List<TUser> user=db.selector(TUser.class).findAll();
            // Deletes every stored cookie row; an empty table still returns true.
            if (user!=null) {
                db.delete(user);
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Description: 单例的写法
     */
    private static class SingletonHolder {
        /**
         * The holder class is initialized once, on the first getInstance call, so every caller
         * gets the same instance.
         */
        private static DBHelper instance = new DBHelper();
    }

}

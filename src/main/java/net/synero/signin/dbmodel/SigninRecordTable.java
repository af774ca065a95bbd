/*
 * ActiveAndroid model for the SigninRecordTable table, with one row per sign-in holding the
 * person, place, coordinates and work notes. Times, coordinates and guid are stored as strings.
 * SigninRecordDao sorts by signin_time as text and uses guid to find a record's files and to
 * delete it.
 */
package net.synero.signin.dbmodel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 签到记录表
 */
@Table(name = "SigninRecordTable", id = "_id")
public class SigninRecordTable extends Model {
    @Column(name = "signin_type")
    public int signin_type;//签到类型
    @Column(name = "signin_time")
    public String signin_time;//签到时间
    @Column(name = "name")
    public String name;//签到人名字
    @Column(name = "uid")
    public int uid;//签到人ID
    @Column(name = "tname")
    public String tname;//签到人名字
    @Column(name = "tuid")
    public int tuid;//签到人ID
    @Column(name = "tcun")
    public String tcun;//签到人所在村名称
    @Column(name = "tzhen")
    public String tzhen;//签到人所在乡镇名称
    @Column(name = "txian")
    public String txian;//签到人所在县
    @Column(name = "poiname")
    public String poiname;//地点名称
    @Column(name = "addr")
    public String addr;//地址信息
    @Column(name = "tareacode")
    public String tareacode;//区域代码
    @Column(name = "worktip")
    public String worktip;//工作记录
    /**
     * Latitude and longitude are kept as text, so callers must parse them before using them as
     * numbers.
     */
    @Column(name = "lttd")
    public String lttd;//纬度信息
    @Column(name = "lgtd")
    public String lgtd;//经度信息
    @Column(name = "remark1")
    public String remark1;//扩展字段
    @Column(name = "remark2")
    public String remark2;//扩展字段
    @Column(name = "guid")
    public String guid;//全局唯一键
    @Column(name = "timestamp")
    public String timestamp;//时间戳
}

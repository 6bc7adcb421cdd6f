-- raw/zjdata: the database SysUtil.copydbfile copies on first run. Rebuild with
--   rm -f src/main/res/raw/zjdata.db && sqlite3 src/main/res/raw/zjdata.db < src/main/db/zjdata.sql
PRAGMA page_size = 1024;
CREATE TABLE parameters (Name TEXT PRIMARY KEY, Value TEXT);
CREATE TABLE area (AreaID INTEGER PRIMARY KEY, AreaName TEXT);
CREATE TABLE device (DeviceID INTEGER PRIMARY KEY, DeviceTypeID INTEGER, AreaID INTEGER, DeviceName TEXT,
	DeviceDes TEXT, ImgIco TEXT, Enabled INTEGER, "Index" INTEGER, State INTEGER);
CREATE TABLE devicetype (DeviceTypeID INTEGER PRIMARY KEY, DeviceTypeName TEXT);
CREATE TABLE fun (DeviceTypeID INTEGER, FunName TEXT, FunValue INTEGER);
CREATE TABLE scene (SceneID INTEGER PRIMARY KEY, SceneDisplayName TEXT, ImgIco TEXT);
CREATE TABLE commands (DeviceID INTEGER, CommandTypeID INTEGER, CommandDisplayName TEXT, CommandValue TEXT, ImgIco TEXT);
CREATE TABLE timers (TimerID INTEGER PRIMARY KEY, TimerName TEXT, ImgIco TEXT);
CREATE TABLE detector (DetectorName TEXT);
INSERT INTO parameters VALUES ('IntranetIP', '127.0.0.1'), ('OuterNetIP', '127.0.0.1'), ('IntranetPort', '8000'),
	('FTP', '127.0.0.1'), ('IMEI', ''), ('LastUserName', ''), ('LastPassword', ''), ('IsSavePassword', 'False'),
	('IsAutoLogin', 'False'), ('Cam1ip', '127.0.0.1'), ('Camip1port', '8088'), ('Cam1username', ''),
	('Cam1userpasswd', '');

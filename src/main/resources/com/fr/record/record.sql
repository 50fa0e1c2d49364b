CREATE TABLE IF NOT EXISTS record_execute (tname VARCHAR(255), type SMALLINT, param VARCHAR(2047), ip VARCHAR(64), username VARCHAR(255), userrole VARCHAR(255), logtime TIMESTAMP, exetime BIGINT, useragent VARCHAR(1024));
CREATE TABLE IF NOT EXISTS record_export (tname VARCHAR(255), type SMALLINT, param VARCHAR(2047), ip VARCHAR(64), username VARCHAR(255), userrole VARCHAR(255), logtime TIMESTAMP, exetime BIGINT, useragent VARCHAR(1024));
CREATE TABLE IF NOT EXISTS record_print (tname VARCHAR(255), type SMALLINT, param VARCHAR(2047), ip VARCHAR(64), username VARCHAR(255), userrole VARCHAR(255), logtime TIMESTAMP);
CREATE TABLE IF NOT EXISTS record_error (tname VARCHAR(255), cate SMALLINT, detail VARCHAR(4000), useragent VARCHAR(1024), ip VARCHAR(64), logtime TIMESTAMP);
CREATE TABLE IF NOT EXISTS record_fs (path VARCHAR(1024), username VARCHAR(255), accesstype VARCHAR(64), logtime TIMESTAMP);
CREATE TABLE IF NOT EXISTS record_privilege (id BIGINT, userid SMALLINT, authorityid SMALLINT, auth VARCHAR(255));

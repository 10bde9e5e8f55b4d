-- PatchQuest seed rows: what the code expects to find in a new database (loaded after conf/schema.sql).

-- Built-in device groups. Systems are put in them by name when they are added. Custom groups
-- (GROUPTYPE 'USER') get ids above 6.
INSERT INTO DeviceGroup (GROUPID, GROUPNAME, GROUPDESCRIPTION, GROUPTYPE) VALUES
    (1, 'All Systems', 'All managed systems', 'SYSTEM'),
    (2, 'Windows', 'Windows systems', 'SYSTEM'),
    (3, 'Linux', 'Linux systems', 'SYSTEM'),
    (4, 'Red Hat', 'Red Hat Linux systems', 'SYSTEM'),
    (5, 'Debian', 'Debian Linux systems', 'SYSTEM'),
    (6, 'SuSE', 'SuSE Linux systems', 'SYSTEM');

-- One row per vulnerability-data feed. DATAVERSION 0.0.0.0 means "never updated".
INSERT INTO BulletinDatastore (TYPE, DATAVERSION, REVISIONHISTORY, TOOLVERSION, LASTSCHEMAUPDATE, SCHEMAVERSION, LASTDATAUPDATE, LANGUAGEID, XGC) VALUES
    ('Windows', '0.0.0.0', 'PM - Windows Security', '4.2', '2006-10-01', '1.0', '2006-10-01', 1033, 1),
    ('Linux', '0.0.0.0', 'PM - Linux', '4.2', '2006-10-01', '1.0', '2006-10-01', 1033, 1);

-- Languages: 1 = language-neutral patches (Red Hat), 1033 = English (agents report "English$en-us").
INSERT INTO OSLanguage (LANGUAGEID, ABBREVIATION, DESCRIPTION) VALUES
    (1, 'all', 'All Languages'),
    (1033, 'en', 'English');

-- Reboot messages shown on the systems: 1 = patch deployment, 2 = service pack deployment, 3 = patch uninstall.
INSERT INTO PMMessage (PMMESSAGEID, MESSAGE) VALUES
    (1, 'Patches have been installed on this computer. It will restart to complete the installation.'),
    (2, 'A service pack has been installed on this computer. It will restart to complete the installation.'),
    (3, 'Patches have been removed from this computer. It will restart to complete the removal.');

-- Users and roles. SDPMAdmin is the role the web container checks, SDPMAppAdmin / SDPMAppGuest are
-- the roles listed in the user view. Passwords are kept by the web container's login service.
INSERT INTO AaaService (SERVICE_ID, NAME) VALUES (1, 'System');
INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (1, 'SDPMAdmin'), (2, 'SDPMAppAdmin'), (3, 'SDPMAppGuest');
INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (1, 'admin'), (2, 'guest');
INSERT INTO AaaLogin (LOGIN_ID, NAME, USER_ID) VALUES (1, 'admin', 1), (2, 'guest', 2);
INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID, SERVICE_ID) VALUES (1, 1, 1), (2, 2, 1);
INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (1, 1), (1, 2), (2, 3);
INSERT INTO AaaContactInfo (CONTACTINFO_ID, EMAILID) VALUES (1, 'admin@localhost');
INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (1, 1);

-- Mail server (SmtpConfiguration, read by PMUtil.getSmtpConfigProp): the SMTP test server started beside the
-- program on this machine (README); PatchManagementService only adds <host name>:25 when this table is empty.
INSERT INTO SmtpConfiguration (SERVERNAME, PORT) VALUES ('127.0.0.1', 3025);

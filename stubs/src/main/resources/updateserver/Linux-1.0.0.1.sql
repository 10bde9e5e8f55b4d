-- Sample Linux vulnerability data of the update stand-in: an SQL dump (REPLACE, so a reload is harmless).
-- ${server} is the stand-in's host:port. Language 1 = language-neutral.
REPLACE INTO BulletinDatastore (TYPE, DATAVERSION, LASTDATAUPDATE, REVISIONHISTORY, TOOLVERSION, SCHEMAVERSION, LASTSCHEMAUPDATE, LANGUAGEID, XGC)
    VALUES ('Linux', '1.0.0.1', '2006-09-28', 'PM - Linux', '4.2', '1.0', '2006-10-01', 1033, 1);
REPLACE INTO Product (PRODUCTID, NAME, VERSION) VALUES (10001, 'Red Hat Enterprise Linux 4', '4');
REPLACE INTO LinuxAppGroup (OSNAME, GROUPNAME, APPNAME) VALUES
    ('RedHat', 'Security', 'openssl'),
    ('RedHat', 'Network', 'openssh');
REPLACE INTO Bulletin (BULLETINID, TITLE, DATEPOSTED, DATEREVISED) VALUES
    ('RHSA-2006:0695', 'Important: openssl security update', '2006-09-28', '2006-09-28'),
    ('RHSA-2006:0697', 'Moderate: openssh security update', '2006-10-02', '2006-10-02');
REPLACE INTO CVEDetail (ADVISORYID, CVEID) VALUES ('RHSA-2006:0695', 'CVE-2006-2940'), ('RHSA-2006:0697', 'CVE-2006-4924');
REPLACE INTO Patch (PATCHID, BULLETINID, PATCHNAME, SEVERITYID, ISCONFIGURATION, NOREBOOT, SBID, PATCHCOMMENT, PATCHLOCATIONID) VALUES
    (100001, 'RHSA-2006:0695', 'openssl-0.9.7a-43.14.i386.rpm', 3, 0, '1', '0', '', 101),
    (100002, 'RHSA-2006:0697', 'openssh-3.9p1-8.RHEL4.17.i386.rpm', 2, 0, '1', '0', '', 102);
REPLACE INTO PMPatchType (PATCHID, TYPE) VALUES (100001, 0), (100002, 0);
REPLACE INTO LinuxPatch (PATCHID, APPNAME, APPVERSION, APPRELEASE, ARCHITECTURE) VALUES
    (100001, 'openssl', '0.9.7a', '43.14', 'i386'),
    (100002, 'openssh', '3.9p1', '8.RHEL4.17', 'i386');
REPLACE INTO AffectedProduct (PATCHID, PRODUCTID) VALUES (100001, 10001), (100002, 10001);
REPLACE INTO PMPatchLocation (PMLOCATIONID, PATCHID, LANGUAGEID, TYPE, PATCHNAME, PATH) VALUES
    (101, 100001, 1, 0, 'openssl-0.9.7a-43.14.i386.rpm', 'http://${server}/vendor/redhat/openssl-0.9.7a-43.14.i386.rpm'),
    (102, 100002, 1, 0, 'openssh-3.9p1-8.RHEL4.17.i386.rpm', 'http://${server}/vendor/redhat/openssh-3.9p1-8.RHEL4.17.i386.rpm');
REPLACE INTO Location (LOCATIONID, PATH) VALUES
    (101, 'http://${server}/vendor/redhat/openssl-0.9.7a-43.14.i386.rpm'),
    (102, 'http://${server}/vendor/redhat/openssh-3.9p1-8.RHEL4.17.i386.rpm');
-- openssh needs openssh-clients from the vendor, downloaded with the patch when it is deployed
REPLACE INTO LinuxExtPackage (PACKAGEID, PKGNAME, PKGVERSION, PKGRELEASE, LOCATION) VALUES
    (700001, 'openssh-clients', '3.9p1', '8.RHEL4.17', 'http://${server}/vendor/redhat/openssh-clients-3.9p1-8.RHEL4.17.i386.rpm');
REPLACE INTO LinuxPackageDependency (PATCHID, PACKAGEID) VALUES (100002, 700001);

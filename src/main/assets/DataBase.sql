CREATE TABLE parametrage (param_id INTEGER, param_name TEXT, param_value TEXT);
CREATE TABLE wifiConfig (SSID_id INTEGER PRIMARY KEY, SSID_name TEXT, SSID_type TEXT, SSID_passwd TEXT, Network_ID TEXT);
INSERT INTO parametrage (param_id, param_name, param_value) VALUES (0, 'duree', '0');
INSERT INTO parametrage (param_id, param_name, param_value) VALUES (1, 'codeSecret', '0000');
INSERT INTO parametrage (param_id, param_name, param_value) VALUES (3, 'decibel', '60');
INSERT INTO parametrage (param_id, param_name, param_value) VALUES (4, 'equart', '10');

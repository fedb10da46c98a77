CREATE TABLE Devices(index_id INTEGER PRIMARY KEY AUTOINCREMENT, loginId TEXT, passwork TEXT, name TEXT, login INTEGER);
CREATE TABLE Channels(index_id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT, channelId TEXT, control INTEGER, visibility INTEGER, totalRoadId TEXT);
CREATE TABLE ControlChannels(index_id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT, channelId TEXT)
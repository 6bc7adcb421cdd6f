-- A sample home for the host stand-in, loaded on top of src/main/db/zjdata.sql (see stubs/start.sh):
-- two rooms; a light, a dimmer, a curtain, a socket; an IR TV; two scenes; two timers; a detector.
INSERT INTO devicetype VALUES (1, '灯光'), (2, '调光'), (3, '窗帘'), (4, '插座'), (41, '电视'), (7, '灯光2'), (9, '窗帘2'), (10, '插座2');
INSERT INTO fun VALUES (1, 'Light_Open', 1), (1, 'Light_Close', 0),
	(2, 'Dimmer_Min', 0), (2, 'Dimmer_1', 1), (2, 'Dimmer_2', 2), (2, 'Dimmer_3', 3), (2, 'Dimmer_4', 4),
	(2, 'Dimmer_5', 5), (2, 'Dimmer_6', 6), (2, 'Dimmer_7', 7), (2, 'Dimmer_8', 8), (2, 'Dimmer_9', 9),
	(2, 'Dimmer_10', 10), (2, 'Dimmer_11', 11), (2, 'Dimmer_12', 12), (2, 'Dimmer_13', 13), (2, 'Dimmer_14', 14),
	(2, 'Dimmer_15', 15), (2, 'Dimmer_Max', 16),
	(3, 'Curtain_Open', 1), (3, 'Curtain_Close', 2), (3, 'Curtain_Stop', 3),
	(4, 'Socket_Open', 1), (4, 'Socket_Close', 0),
	(7, 'light_open', 1), (7, 'light_close', 0), (9, 'Curtain_open', 1), (9, 'Curtain_close', 2),
	(9, 'Curtain_stop', 3), (10, 'Socket_open', 1), (10, 'Socket_off', 0);
INSERT INTO area VALUES (1, '客厅'), (2, '卧室');
INSERT INTO device VALUES (1, 1, 1, '客厅灯', '', 'image/light.png', 1, 1, 0),
	(2, 2, 1, '调光灯', '', 'image/dimmer.png', 1, 2, 0),
	(5, 41, 1, '电视', '', 'image/tv.png', 1, 3, 0),
	(3, 3, 2, '窗帘', '', 'image/curtain.png', 1, 1, 2),
	(4, 4, 2, '插座', '', 'image/socket.png', 1, 2, 0);
INSERT INTO commands VALUES (5, 30, '音量+', '101', 'key.png'), (5, 31, '音量-', '102', 'key.png'),
	(5, 34, '确定', '103', 'key.png'), (5, 1, '频道1', '104', 'key.png'), (5, 2, '频道2', '105', 'key.png');
INSERT INTO scene VALUES (1, '回家', 'image/scene.png'), (2, '离家', 'image/scene.png');
INSERT INTO timers VALUES (1, '早上开窗帘', 'image/timer.png'), (2, '晚上关灯', 'image/timer.png');
INSERT INTO detector VALUES ('门磁');

-- Notes database, shipped in the assets as MyDatas.sqlite.mp3 and copied to <ext>/UserData/MyDatas.sqlite
-- by TranswhizUserDatabase.createDataBase; one note per word (WORD, KANZIWORD, PRODICTINDEX).

CREATE TABLE MyNotes (WORD NVARCHAR2(100), KANZIWORD NVARCHAR2(100), PRODICTINDEX INTEGER DEFAULT (0), NOTE TEXT);

-- English suffix table, shipped in the assets as SuffixInfo.sqlite.mp3 and copied to <ext>/SuffixInfo.sqlite
-- by TranswhizUserDatabase.createDataBase; read by WordDatabase.loadSuffixTable (highest OrderIndex first).
-- Type = the suffix constant of Constants (S_SFFX, ED_SFFX, ...); AdjustSuffixLength = characters cut off.

CREATE TABLE SuffixInfo (Suffix TEXT, Type INTEGER, AdjustSuffixLength INTEGER, OrderIndex INTEGER);
INSERT INTO SuffixInfo VALUES ('ably', 1024, 4, 14);   -- ABLY_SFFX
INSERT INTO SuffixInfo VALUES ('able', 512, 4, 13);    -- ABLE_SFFX
INSERT INTO SuffixInfo VALUES ('ness', 32, 4, 12);     -- NESS_SFFX
INSERT INTO SuffixInfo VALUES ('ing', 4, 3, 11);       -- ING_SFFX
INSERT INTO SuffixInfo VALUES ('ies', 2048, 3, 10);    -- IES_SFFX
INSERT INTO SuffixInfo VALUES ('ied', 256, 3, 9);      -- IED_SFFX
INSERT INTO SuffixInfo VALUES ('ily', 8192, 3, 8);     -- ILY_SFFX
INSERT INTO SuffixInfo VALUES ('est', 128, 3, 7);      -- EST_SFFX
INSERT INTO SuffixInfo VALUES ('ed', 2, 2, 6);         -- ED_SFFX
INSERT INTO SuffixInfo VALUES ('er', 64, 2, 5);        -- ER_SFFX
INSERT INTO SuffixInfo VALUES ('ly', 16, 2, 4);        -- LY_SFFX
INSERT INTO SuffixInfo VALUES ('''s', 8, 2, 3);        -- POS_SFFX
INSERT INTO SuffixInfo VALUES ('s''', 16384, 2, 2);    -- PLURPOS_SFFX
INSERT INTO SuffixInfo VALUES ('s', 1, 1, 1);          -- S_SFFX

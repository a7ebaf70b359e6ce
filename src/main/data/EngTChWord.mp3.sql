-- Sample word database (Constants.WORDDB_NAME), read by WordDatabase from the expansion-file folder.
-- Rows are stored plain: every ET column is -1, so WordDatabase.decodeTranslation leaves them as they are.
--
-- Separators: entries "||", fields "^^", POS entries "$$", POS fields "##", kana;;kanzi ";;",
-- detail items "posIndex@@text", "%%" shown as ", ".
-- Per-dictionary WORDDATAS entry: word^^pronunciation^^POS block, a POS entry being
--   mainPOS[:subPOS]##short POS##POS name##translation   (mainPOS 1 noun, 2 verb, 3 adjective, 4 adverb)
-- Merged keyword tables (…Keywords_NEW): word^^dictNo^^translation; dictNo 0 marks a phrase-type word.
-- Table number d: 1 = general dictionary, k+1 = professional dictionary index k (2 = "Computer").
-- DETAILS: <PHRS>, <EXMP>, <DETL> hold "||"-joined posIndex@@text items; an example text is
--   sentence##translation joined by "$$", a phrase text is phrase^^meaning[^^sentence##translation$$…];
--   <SYNM>/<ANTM> hold ";"-separated words, <DERI>/<TNSE>/<PLUR> plain text.
--   <S>word</S> in a sentence is a word the page links to (S: same direction, R: the reverse one).
-- WORD_NUMBER runs in dictionary order, so the rows next to a word are its neighbours.

---------------------------------------------------------------- English -> Chinese (dict types 1-2)

CREATE TABLE ECDictionary1_NEW (KEYWORD TEXT, WORD_NUMBER INTEGER, TOTAL_WORD INTEGER, WORDDATAS TEXT);
INSERT INTO ECDictionary1_NEW VALUES ('apple',     1, 1, 'apple^^ˈæpl^^1##n.##名詞##蘋果%%蘋果樹');
INSERT INTO ECDictionary1_NEW VALUES ('bad',       2, 1, 'bad^^bæd^^3##adj.##形容詞##壞的%%不好的');
INSERT INTO ECDictionary1_NEW VALUES ('book',      3, 1, 'book^^bʊk^^1##n.##名詞##書%%書籍$$2:1##v.##動詞##預訂');
INSERT INTO ECDictionary1_NEW VALUES ('computer',  4, 1, 'computer^^kəmˈpjuːtə^^1##n.##名詞##電腦%%計算機');
INSERT INTO ECDictionary1_NEW VALUES ('evening',   5, 1, 'evening^^ˈiːvnɪŋ^^1##n.##名詞##晚上%%傍晚');
INSERT INTO ECDictionary1_NEW VALUES ('good',      6, 1, 'good^^ɡʊd^^3##adj.##形容詞##好的%%優良的$$1##n.##名詞##善%%利益');
INSERT INTO ECDictionary1_NEW VALUES ('keyboard',  7, 1, 'keyboard^^ˈkiːbɔːd^^1##n.##名詞##鍵盤');
INSERT INTO ECDictionary1_NEW VALUES ('morning',   8, 1, 'morning^^ˈmɔːnɪŋ^^1##n.##名詞##早晨%%上午');
INSERT INTO ECDictionary1_NEW VALUES ('mouse',     9, 1, 'mouse^^maʊs^^1##n.##名詞##老鼠');
INSERT INTO ECDictionary1_NEW VALUES ('nice',     10, 1, 'nice^^naɪs^^3##adj.##形容詞##好的%%美好的');
INSERT INTO ECDictionary1_NEW VALUES ('run',      11, 1, 'run^^rʌn^^2:2##v.##動詞##跑%%奔跑$$1##n.##名詞##跑步');
INSERT INTO ECDictionary1_NEW VALUES ('walk',     12, 1, 'walk^^wɔːk^^2:2##v.##動詞##走%%散步$$1##n.##名詞##散步');

CREATE TABLE ECDetailData1 (WORD_NUMBER INTEGER, DICT_WORD_INDEX INTEGER, DETAILS TEXT);
INSERT INTO ECDetailData1 VALUES (1, 0, '<EXMP>0@@An apple a day keeps the doctor away.##一天一蘋果，醫生遠離我。</EXMP><PLUR>apples</PLUR>');
INSERT INTO ECDetailData1 VALUES (2, 0, '<EXMP>0@@Smoking is bad for your health.##吸菸對健康不好。</EXMP><ANTM>good;nice</ANTM><DERI>badly, badness</DERI>');
INSERT INTO ECDetailData1 VALUES (3, 0, '<EXMP>0@@I am reading a book.##我正在看一本書。||1@@I booked a table for two.##我訂了一張兩人桌。</EXMP><PLUR>books</PLUR><TNSE>booked, booked, booking</TNSE>');
INSERT INTO ECDetailData1 VALUES (4, 0, '<EXMP>0@@She works on a computer.##她用電腦工作。</EXMP><PLUR>computers</PLUR><DERI>computerize</DERI>');
INSERT INTO ECDetailData1 VALUES (5, 0, '<EXMP>0@@We met in the evening.##我們在晚上見面。</EXMP><ANTM>morning</ANTM>');
INSERT INTO ECDetailData1 VALUES (6, 0, '<PHRS>0@@good at^^擅長^^She is good at math.##她擅長數學。</PHRS><EXMP>0@@It is a good <S>book</S>.##這是一本好<S>書</S>。$$Have a good day.##祝你有美好的一天。||1@@It is for your own good.##這是為了你好。</EXMP><DETL>0@@品質令人滿意的。</DETL><SYNM>nice</SYNM><ANTM>bad</ANTM><DERI>goodness, goodly</DERI>');
INSERT INTO ECDetailData1 VALUES (7, 0, '<EXMP>0@@Type the word on the keyboard.##用鍵盤打這個字。</EXMP><PLUR>keyboards</PLUR>');
INSERT INTO ECDetailData1 VALUES (8, 0, '<EXMP>0@@I get up early in the morning.##我早上很早起床。</EXMP><ANTM>evening</ANTM>');
INSERT INTO ECDetailData1 VALUES (9, 0, '<EXMP>0@@The cat caught a mouse.##貓抓到了一隻老鼠。</EXMP><PLUR>mice</PLUR>');
INSERT INTO ECDetailData1 VALUES (10, 0, '<EXMP>0@@It is a nice day.##今天天氣很好。</EXMP><SYNM>good</SYNM><ANTM>bad</ANTM><DERI>nicely, niceness</DERI>');
INSERT INTO ECDetailData1 VALUES (11, 0, '<PHRS>0@@run away^^逃跑^^The dog ran away.##狗跑掉了。</PHRS><EXMP>0@@He runs every morning.##他每天早上跑步。||1@@I went for a run.##我去跑步了。</EXMP><TNSE>ran, run, running</TNSE><DERI>runner</DERI>');
INSERT INTO ECDetailData1 VALUES (12, 0, '<EXMP>0@@We walk to school.##我們走路上學。</EXMP><TNSE>walked, walked, walking</TNSE><DERI>walker</DERI>');

-- professional dictionary index 1 ("Computer")
CREATE TABLE ECDictionary2_NEW (KEYWORD TEXT, WORD_NUMBER INTEGER, TOTAL_WORD INTEGER, WORDDATAS TEXT);
INSERT INTO ECDictionary2_NEW VALUES ('computer', 1, 1, 'computer^^kəmˈpjuːtə^^1##n.##名詞##電腦%%計算機');
INSERT INTO ECDictionary2_NEW VALUES ('keyboard', 2, 1, 'keyboard^^ˈkiːbɔːd^^1##n.##名詞##鍵盤');
INSERT INTO ECDictionary2_NEW VALUES ('mouse',    3, 1, 'mouse^^maʊs^^1##n.##名詞##滑鼠');
INSERT INTO ECDictionary2_NEW VALUES ('run',      4, 1, 'run^^rʌn^^2:1##v.##動詞##執行%%運行');

CREATE TABLE ECDetailData2 (WORD_NUMBER INTEGER, DICT_WORD_INDEX INTEGER, DETAILS TEXT);
INSERT INTO ECDetailData2 VALUES (3, 0, '<EXMP>0@@Click the left mouse button.##按滑鼠左鍵。</EXMP>');
INSERT INTO ECDetailData2 VALUES (4, 0, '<EXMP>0@@Run the program again.##再執行一次程式。</EXMP>');

CREATE TABLE ECKeywords_NEW (KEYWORD TEXT, WORDDATAS TEXT, ET INTEGER);
INSERT INTO ECKeywords_NEW VALUES ('apple',        'apple^^1^^n.  蘋果, 蘋果樹', -1);
INSERT INTO ECKeywords_NEW VALUES ('bad',          'bad^^1^^adj.  壞的, 不好的', -1);
INSERT INTO ECKeywords_NEW VALUES ('book',         'book^^1^^n.  書, 書籍; v.  預訂', -1);
INSERT INTO ECKeywords_NEW VALUES ('computer',     'computer^^1^^n.  電腦, 計算機||computer^^2^^n.  電腦, 計算機', -1);
INSERT INTO ECKeywords_NEW VALUES ('evening',      'evening^^1^^n.  晚上, 傍晚', -1);
INSERT INTO ECKeywords_NEW VALUES ('good',         'good^^1^^adj.  好的, 優良的; n.  善, 利益', -1);
INSERT INTO ECKeywords_NEW VALUES ('good morning', 'good morning^^0^^早安', -1);
INSERT INTO ECKeywords_NEW VALUES ('keyboard',     'keyboard^^1^^n.  鍵盤||keyboard^^2^^n.  鍵盤', -1);
INSERT INTO ECKeywords_NEW VALUES ('morning',      'morning^^1^^n.  早晨, 上午', -1);
INSERT INTO ECKeywords_NEW VALUES ('mouse',        'mouse^^1^^n.  老鼠||mouse^^2^^n.  滑鼠', -1);
INSERT INTO ECKeywords_NEW VALUES ('nice',         'nice^^1^^adj.  好的, 美好的', -1);
INSERT INTO ECKeywords_NEW VALUES ('run',          'run^^1^^v.  跑, 奔跑; n.  跑步||run^^2^^v.  執行, 運行', -1);
INSERT INTO ECKeywords_NEW VALUES ('walk',         'walk^^1^^v.  走, 散步; n.  散步', -1);

-- phrase-type words (dict list "0"); phrasedata: sentence##translation joined by "$$"
CREATE TABLE ECPhraseList (phrase TEXT, translation TEXT, phrasedata TEXT, et INTEGER);
INSERT INTO ECPhraseList VALUES ('good morning', '早安', 'Good morning, Miss Lee.##李小姐，早安。$$Good morning, everyone.##大家早安。', -1);

CREATE TABLE SynonymAntonym (WORD TEXT, SYNONYMS TEXT, ANTONYMS TEXT);
INSERT INTO SynonymAntonym VALUES ('good', 'nice', 'bad');
INSERT INTO SynonymAntonym VALUES ('nice', 'good', 'bad');
INSERT INTO SynonymAntonym VALUES ('bad', '', 'good;nice');

CREATE TABLE PhraseData (WORD TEXT, PHRASES TEXT);
INSERT INTO PhraseData VALUES ('good', 'good at^^擅長||good morning^^早安');
INSERT INTO PhraseData VALUES ('run', 'run away^^逃跑');

---------------------------------------------------------------- Chinese -> English (dict types 3-4)

CREATE TABLE CEDictionary1_NEW (KEYWORD TEXT, WORD_NUMBER INTEGER, WORDDATAS TEXT);
INSERT INTO CEDictionary1_NEW VALUES ('壞',    1, '壞^^huài^^3##adj.##形容詞##bad%%evil');
INSERT INTO CEDictionary1_NEW VALUES ('好',    2, '好^^hǎo^^3##adj.##形容詞##good%%fine$$4##adv.##副詞##very%%quite');
INSERT INTO CEDictionary1_NEW VALUES ('好人',  3, '好人^^hǎo rén^^1##n.##名詞##good person');
INSERT INTO CEDictionary1_NEW VALUES ('早晨',  4, '早晨^^zǎo chén^^1##n.##名詞##morning');
INSERT INTO CEDictionary1_NEW VALUES ('晚上',  5, '晚上^^wǎn shàng^^1##n.##名詞##evening%%night');
INSERT INTO CEDictionary1_NEW VALUES ('書',    6, '書^^shū^^1##n.##名詞##book$$2##v.##動詞##write');
INSERT INTO CEDictionary1_NEW VALUES ('老鼠',  7, '老鼠^^lǎo shǔ^^1##n.##名詞##mouse%%rat');
INSERT INTO CEDictionary1_NEW VALUES ('蘋果',  8, '蘋果^^píng guǒ^^1##n.##名詞##apple');
INSERT INTO CEDictionary1_NEW VALUES ('走',    9, '走^^zǒu^^2##v.##動詞##walk%%go');
INSERT INTO CEDictionary1_NEW VALUES ('跑',   10, '跑^^pǎo^^2##v.##動詞##run');
INSERT INTO CEDictionary1_NEW VALUES ('鍵盤', 11, '鍵盤^^jiàn pán^^1##n.##名詞##keyboard');
INSERT INTO CEDictionary1_NEW VALUES ('電腦', 12, '電腦^^diàn nǎo^^1##n.##名詞##computer');

CREATE TABLE CEDetailData1 (WORD_NUMBER INTEGER, DICT_WORD_INDEX INTEGER, DETAILS TEXT);
INSERT INTO CEDetailData1 VALUES (1, 0, '<EXMP>0@@天氣很壞。##The weather is bad.</EXMP><ANTM>好</ANTM>');
INSERT INTO CEDetailData1 VALUES (2, 0, '<EXMP>0@@這是一本好書。##This is a good book.||1@@好冷。##It is very cold.</EXMP><ANTM>壞</ANTM>');
INSERT INTO CEDetailData1 VALUES (4, 0, '<EXMP>0@@我早晨跑步。##I run in the morning.</EXMP><ANTM>晚上</ANTM>');
INSERT INTO CEDetailData1 VALUES (5, 0, '<EXMP>0@@我們晚上見。##See you in the evening.</EXMP><ANTM>早晨</ANTM>');
INSERT INTO CEDetailData1 VALUES (6, 0, '<EXMP>0@@我在看書。##I am reading a book.</EXMP>');
INSERT INTO CEDetailData1 VALUES (10, 0, '<EXMP>0@@他跑得很快。##He runs fast.</EXMP>');

-- professional dictionary index 1 ("Computer")
CREATE TABLE CEDictionary2_NEW (KEYWORD TEXT, WORD_NUMBER INTEGER, WORDDATAS TEXT);
INSERT INTO CEDictionary2_NEW VALUES ('執行', 1, '執行^^zhí xíng^^2##v.##動詞##run%%execute');
INSERT INTO CEDictionary2_NEW VALUES ('滑鼠', 2, '滑鼠^^huá shǔ^^1##n.##名詞##mouse');
INSERT INTO CEDictionary2_NEW VALUES ('鍵盤', 3, '鍵盤^^jiàn pán^^1##n.##名詞##keyboard');
INSERT INTO CEDictionary2_NEW VALUES ('電腦', 4, '電腦^^diàn nǎo^^1##n.##名詞##computer');

CREATE TABLE CEDetailData2 (WORD_NUMBER INTEGER, DICT_WORD_INDEX INTEGER, DETAILS TEXT);
INSERT INTO CEDetailData2 VALUES (1, 0, '<EXMP>0@@執行這個程式。##Run this program.</EXMP>');

CREATE TABLE CEKeywords_NEW (KEYWORD TEXT, WORDDATAS TEXT, ET INTEGER);
INSERT INTO CEKeywords_NEW VALUES ('執行', '執行^^2^^v.  run, execute', -1);
INSERT INTO CEKeywords_NEW VALUES ('壞',   '壞^^1^^adj.  bad, evil', -1);
INSERT INTO CEKeywords_NEW VALUES ('好',   '好^^1^^adj.  good, fine; adv.  very, quite', -1);
INSERT INTO CEKeywords_NEW VALUES ('好人', '好人^^1^^n.  good person', -1);
INSERT INTO CEKeywords_NEW VALUES ('早晨', '早晨^^1^^n.  morning', -1);
INSERT INTO CEKeywords_NEW VALUES ('晚上', '晚上^^1^^n.  evening, night', -1);
INSERT INTO CEKeywords_NEW VALUES ('書',   '書^^1^^n.  book; v.  write', -1);
INSERT INTO CEKeywords_NEW VALUES ('滑鼠', '滑鼠^^2^^n.  mouse', -1);
INSERT INTO CEKeywords_NEW VALUES ('老鼠', '老鼠^^1^^n.  mouse, rat', -1);
INSERT INTO CEKeywords_NEW VALUES ('蘋果', '蘋果^^1^^n.  apple', -1);
INSERT INTO CEKeywords_NEW VALUES ('走',   '走^^1^^v.  walk, go', -1);
INSERT INTO CEKeywords_NEW VALUES ('跑',   '跑^^1^^v.  run', -1);
INSERT INTO CEKeywords_NEW VALUES ('鍵盤', '鍵盤^^1^^n.  keyboard||鍵盤^^2^^n.  keyboard', -1);
INSERT INTO CEKeywords_NEW VALUES ('電腦', '電腦^^1^^n.  computer||電腦^^2^^n.  computer', -1);

-- readings of Chinese characters and words (several readings joined by "||")
CREATE TABLE CharPinyin (CHAR TEXT, PINYIN TEXT);
INSERT INTO CharPinyin VALUES ('好', 'hǎo||hào');
INSERT INTO CharPinyin VALUES ('書', 'shū');
INSERT INTO CharPinyin VALUES ('跑', 'pǎo||páo');
INSERT INTO CharPinyin VALUES ('走', 'zǒu');
INSERT INTO CharPinyin VALUES ('壞', 'huài');

CREATE TABLE DefaultCharPinyin (CHAR TEXT, PINYIN TEXT);
INSERT INTO DefaultCharPinyin VALUES ('好', 'hǎo');
INSERT INTO DefaultCharPinyin VALUES ('跑', 'pǎo');

CREATE TABLE WordPinyin (WORD TEXT, PINYIN TEXT);
INSERT INTO WordPinyin VALUES ('好人', 'hǎo rén');
INSERT INTO WordPinyin VALUES ('早晨', 'zǎo chén');
INSERT INTO WordPinyin VALUES ('晚上', 'wǎn shàng');
INSERT INTO WordPinyin VALUES ('老鼠', 'lǎo shǔ');
INSERT INTO WordPinyin VALUES ('蘋果', 'píng guǒ');
INSERT INTO WordPinyin VALUES ('鍵盤', 'jiàn pán');
INSERT INTO WordPinyin VALUES ('電腦', 'diàn nǎo');

---------------------------------------------------------------- Japanese -> Chinese (dict types 5-6)

-- kana table (rowid = WORD_NUMBER of JCDictionary1_NEW) and kanzi table (NUMBER = WORD_NUMBER of JCKanziDictionary1_NEW)
CREATE TABLE JCDictionary1 (KANA TEXT, KANZI TEXT);
INSERT INTO JCDictionary1 (rowid, KANA, KANZI) VALUES (1, 'たべる', '食べる');
INSERT INTO JCDictionary1 (rowid, KANA, KANZI) VALUES (2, 'はしる', '走る');
INSERT INTO JCDictionary1 (rowid, KANA, KANZI) VALUES (3, 'ほん',   '本');
INSERT INTO JCDictionary1 (rowid, KANA, KANZI) VALUES (4, 'りんご', '林檎');

CREATE TABLE JCKanziDictionary1 (NUMBER INTEGER, KEYWORD TEXT);
INSERT INTO JCKanziDictionary1 VALUES (1, '本');
INSERT INTO JCKanziDictionary1 VALUES (2, '林檎');
INSERT INTO JCKanziDictionary1 VALUES (3, '走る');
INSERT INTO JCKanziDictionary1 VALUES (4, '食べる');

-- entries keyed KANA;;KANZI, pronunciation field = pitch accent
CREATE TABLE JCDictionary1_NEW (KEYWORD TEXT, WORD_NUMBER INTEGER, WORDDATAS TEXT);
INSERT INTO JCDictionary1_NEW VALUES ('たべる', 1, 'たべる;;食べる^^2^^2##動##他動詞・一段##吃%%食用');
INSERT INTO JCDictionary1_NEW VALUES ('はしる', 2, 'はしる;;走る^^2^^2##動##自動詞・五段##跑%%奔跑');
INSERT INTO JCDictionary1_NEW VALUES ('ほん',   3, 'ほん;;本^^1^^1##名##名詞##書%%書本');
INSERT INTO JCDictionary1_NEW VALUES ('りんご', 4, 'りんご;;林檎^^0^^1##名##名詞##蘋果');

CREATE TABLE JCKanziDictionary1_NEW (KEYWORD TEXT, WORD_NUMBER INTEGER, WORDDATAS TEXT);
INSERT INTO JCKanziDictionary1_NEW VALUES ('本',     1, 'ほん;;本^^1^^1##名##名詞##書%%書本');
INSERT INTO JCKanziDictionary1_NEW VALUES ('林檎',   2, 'りんご;;林檎^^0^^1##名##名詞##蘋果');
INSERT INTO JCKanziDictionary1_NEW VALUES ('走る',   3, 'はしる;;走る^^2^^2##動##自動詞・五段##跑%%奔跑');
INSERT INTO JCKanziDictionary1_NEW VALUES ('食べる', 4, 'たべる;;食べる^^2^^2##動##他動詞・一段##吃%%食用');

CREATE TABLE KanaKeywords_NEW (KEYWORD TEXT, WORDDATAS TEXT, ET INTEGER);
INSERT INTO KanaKeywords_NEW VALUES ('おはよう', 'おはよう;;^^0^^早安', -1);
INSERT INTO KanaKeywords_NEW VALUES ('たべる',   'たべる;;食べる^^1^^動  吃, 食用', -1);
INSERT INTO KanaKeywords_NEW VALUES ('はしる',   'はしる;;走る^^1^^動  跑, 奔跑', -1);
INSERT INTO KanaKeywords_NEW VALUES ('ほん',     'ほん;;本^^1^^名  書, 書本', -1);
INSERT INTO KanaKeywords_NEW VALUES ('りんご',   'りんご;;林檎^^1^^名  蘋果', -1);

CREATE TABLE KanziKeywords_NEW (KEYWORD TEXT, WORDDATAS TEXT, ET INTEGER);
INSERT INTO KanziKeywords_NEW VALUES ('本',     'ほん;;本^^1^^名  書, 書本', -1);
INSERT INTO KanziKeywords_NEW VALUES ('林檎',   'りんご;;林檎^^1^^名  蘋果', -1);
INSERT INTO KanziKeywords_NEW VALUES ('走る',   'はしる;;走る^^1^^動  跑, 奔跑', -1);
INSERT INTO KanziKeywords_NEW VALUES ('食べる', 'たべる;;食べる^^1^^動  吃, 食用', -1);

CREATE TABLE JCDetailData1 (DETAILS TEXT, KANZI_WORD_NUMBER INTEGER, KANZI_DICT_WORD_INDEX INTEGER, KANA_WORD_NUMBER INTEGER, KANA_DICT_WORD_INDEX INTEGER);
INSERT INTO JCDetailData1 VALUES ('<EXMP>0@@ご飯を食べる。##吃飯。</EXMP>', 4, 0, 1, 0);
INSERT INTO JCDetailData1 VALUES ('<EXMP>0@@駅まで走る。##跑到車站。</EXMP>', 3, 0, 2, 0);
INSERT INTO JCDetailData1 VALUES ('<EXMP>0@@本を読む。##看書。</EXMP>', 1, 0, 3, 0);
INSERT INTO JCDetailData1 VALUES ('<EXMP>0@@林檎を食べる。##吃蘋果。</EXMP>', 2, 0, 4, 0);

CREATE TABLE JCPhraseList (phrase TEXT, phrase_kanzi TEXT, translation TEXT, phrasedata TEXT, et INTEGER);
INSERT INTO JCPhraseList VALUES ('おはよう', '', '早安', 'おはようございます。##早安。', -1);

-- conjugation: each form column holds ";"-separated endings after the stem, ROOT = the stem itself
CREATE TABLE WordFormChange (KANA TEXT, KANZI TEXT, CONJUGATIONTYPES TEXT);
INSERT INTO WordFormChange VALUES ('たべる', '食べる', '一段');
INSERT INTO WordFormChange VALUES ('はしる', '走る', '五段ラ行');

CREATE TABLE JapaneseFormChange (CONJUGATION_TYPE TEXT, SUFFIX TEXT, NEGATIVE TEXT, MASU TEXT, TERMINAL TEXT,
	ATTRIBUTIVE TEXT, CONDITIONAL TEXT, IMPERATIVE TEXT, PRESUMPTIVE TEXT, TE TEXT, TA TEXT, PRESENT TEXT,
	CAPABLE TEXT, PASSIVE TEXT, CAUSATIVE TEXT, CAUSATIVE_PASSIVE TEXT, ADVERB TEXT);
INSERT INTO JapaneseFormChange VALUES ('一段', 'る', 'ない', 'ます', 'る', 'る', 'れば', 'ろ;よ', 'よう', 'て', 'た', 'る',
	'られる', 'られる', 'させる', 'させられる', 'ROOT');
INSERT INTO JapaneseFormChange VALUES ('五段ラ行', 'る', 'らない', 'ります', 'る', 'る', 'れば', 'れ', 'ろう', 'って', 'った', 'る',
	'れる', 'られる', 'らせる', 'らされる;らせられる', 'り');

-- idioms: phrase^^meaning[^^sentence##translation$$…] joined by "||"
CREATE TABLE JCIDIOMS (KANA TEXT, KANZI TEXT, IDIOMS TEXT);
INSERT INTO JCIDIOMS VALUES ('ほん', '本', '本を読む^^看書^^毎晩本を読む。##每晚看書。');

---------------------------------------------------------------- Chinese -> Japanese (dict types 7-8)

CREATE TABLE CJDictionary1_NEW (KEYWORD TEXT, WORD_NUMBER INTEGER, WORDDATAS TEXT);
INSERT INTO CJDictionary1_NEW VALUES ('吃',   1, '吃^^chī^^2##動##動詞##食べる%%食う');
INSERT INTO CJDictionary1_NEW VALUES ('書',   2, '書^^shū^^1##名##名詞##本%%書物');
INSERT INTO CJDictionary1_NEW VALUES ('蘋果', 3, '蘋果^^píng guǒ^^1##名##名詞##林檎%%りんご');
INSERT INTO CJDictionary1_NEW VALUES ('跑',   4, '跑^^pǎo^^2##動##動詞##走る');

CREATE TABLE CJDetailData1 (WORD_NUMBER INTEGER, DICT_WORD_INDEX INTEGER, DETAILS TEXT);
INSERT INTO CJDetailData1 VALUES (1, 0, '<EXMP>0@@吃飯。##ご飯を食べる。</EXMP>');
INSERT INTO CJDetailData1 VALUES (2, 0, '<EXMP>0@@看書。##本を読む。</EXMP>');

CREATE TABLE CJKeywords_NEW (KEYWORD TEXT, WORDDATAS TEXT, ET INTEGER);
INSERT INTO CJKeywords_NEW VALUES ('吃',   '吃^^1^^動  食べる, 食う', -1);
INSERT INTO CJKeywords_NEW VALUES ('書',   '書^^1^^名  本, 書物', -1);
INSERT INTO CJKeywords_NEW VALUES ('蘋果', '蘋果^^1^^名  林檎, りんご', -1);
INSERT INTO CJKeywords_NEW VALUES ('跑',   '跑^^1^^動  走る', -1);

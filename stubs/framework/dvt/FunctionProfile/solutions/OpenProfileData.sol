# Stand-in solution: a CSVFileReader named CSVFileReader and the view its rows are shown in.
processor.1=CSVFileReader
view.1=Profile Data
view.1.buffer=CSVFileReader
